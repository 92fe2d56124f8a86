/*
 * Supplies the scripted dialogue for each numbered story chapter by writing it into a shared
 * DialogBox. The chapter number passed to loadChapter selects one case. That case replaces the
 * box's text with a new StringBuffer of '/'-separated lines closed by a final "*". It also
 * replaces the box's images array with a newly allocated one and then hands load eight tables that
 * describe that text. A few chapters also set stepCount before loading or clear hidden after
 * loading, and all state lives in the DialogBox given to the constructor, so one chapter's data
 * stays until the next loadChapter call overwrites it.
 */
import javax.microedition.lcdui.Image;

/**
 * Keeps no chapter data in its own fields; each case is a fixed literal table, so changing a
 * chapter means editing its text and every offset table that counts characters in that text
 * together.
 */
final public class ChapterScript {
    /**
     * The single box every chapter writes into; the same instance serves every chapter, so each
     * call replaces text and images outright instead of adding to them.
     */
    private DialogBox game;
    /**
     * Only stores the reference; nothing is loaded until loadChapter is called.
     */
    public ChapterScript(DialogBox game) {
        this.game = game;
    }
    /**
     * Handles chapter numbers 0 through 24; any other value matches no case and there is no
     * default, so nothing is assigned and the box keeps what the previous chapter left. Inside
     * each case the order is fixed: text and images are assigned first and load is called last, so
     * both fields already hold the new chapter's values while load runs.
     */
    final void loadChapter(int chapter) {
        switch (chapter) {
            case 0:
                game.text = new StringBuffer("呼…可恶，每次都是到这里，难道我只有这种程度吗？"
                        + "/恒月哥哥。"
                        + "/哥，还在修炼啊？"
                        + "/恩，你们不是在跟师父修炼吗？来这里做什么？"
                        + "/嘿嘿！师父管的太严，我受不了才趁师父离开偷偷溜出来玩的。"
                        + "/你就知道整天玩，难怪法术还这么差。"
                        + "/还好意思说我，你不是也一样跟过来了吗？"
                        + "/我跟你可不一样，师父教的一学就会，哪像你跟个傻子一样半天都不明白。"
                        + "/你说谁是傻子！"
                        + "/你！"
                        + "/呵呵，也不知道是谁每天半夜偷偷起来修炼呢。"
                        + "/我哪有！"
                        + "/谁说是你了？那么激动干嘛？"
                        + "/啊！你找死是不是？竟然胆敢偷看女弟子厢房！"
                        + "/我没看！我是听到声音！"
                        + "/别吵了。萧岚你以后不要再去偷看了，如果师父知道的话你就惨了。"
                        + "/看吧！恒月哥哥都说你偷看了。"
                        + "/哥你竟然都背叛我！"
                        + "/哼！看我告诉师父！"
                        + "/别，别！我求饶！梦颜姐你大人有大量千万别告诉师父啊。"
                        + "/这个也好说，那以后本小姐中意的东西由谁付钱？"
                        + "/我和哥哥一起买给你，好吗？"
                        + "/跟我有什么关系？怎么扯上我了？"
                        + "/都是你多嘴才变成这样，你当然要负责！"
                        + "/……"
                        + "/什么声音？怎么了！"
                        + "/好像是从大殿那边传过来的！"
                        + "/快去看看！"
                        + "/*");
                // Fourteen slots, matching the fourteen names passed to load below; Java starts
                // every slot as null.
                game.images = new Image[14];
                // The first two tables hold one entry per line, 28 here. The second is each line's
                // start index in text: the first line is 24 characters, plus one for its '/', so
                // the second line starts at 25. Every first-table value stays below 14, the name
                // count. The third table picks a subset of those starts, and the next three tables
                // have one entry per picked start, 12 each. The last table lists character
                // positions in text; 431 and 432 are 大殿 inside the line starting at 427.
                game.load(new int[]{0, 4, 8, 0, 8, 5, 9, 5, 9, 5, 10, 6,
                        10, 6, 11, 1, 6, 9, 5, 11, 5, 12, 2, 9, 2, 13, 7,
                        3},
                        new int[]{0, 25, 31, 40, 62, 91, 109, 129, 163,
                                171, 174, 196, 201, 215, 237, 249, 280, 295,
                                305, 315, 342, 365, 379, 395, 414, 417, 427,
                                441},
                        new int[]{0, 25, 62, 109, 196, 215, 295, 315, 379,
                                395, 414, 417},
                        new int[]{4, 0, 0, 3, 3, 3, 3, 2, 2, 3, 2, 4},
                        new int[]{82, 127, 110, 110, 127, 127, 110, 110, 82, 110, 82, 110},
                        new int[]{130, 144, 128, 128, 144, 144, 128, 128, 130, 128, 130, 128},
                        new String[]{"hy_1", "hy_2", "hy_3", "hy_4",
                                "lmy_1", "lmy_2", "lmy_3", "lmy_4",
                                "xl_1", "xl_2", "xl_3", "xl_4", "xl_5", "xl_6"},
                        new int[]{431,432}
                );
                // Each case ends with break; without it control would fall into the next case and
                // overwrite this chapter's text, images and tables.
                break;
            case 1:
                game.text = new StringBuffer("刘影志你竟然和魔族勾结将守护结界放开引魔族攻上山！"
                        + "/少废话！快把魂印咒法告诉我！"
                        + "/哼！你就是杀了我也别想知道魂印咒法！"
                        + "/嘿嘿，抓住你后我们自有手段逼你说出来。"
                        + "/怎么还不动手，还要聊到什么时候去？"
                        + "/师父！"
                        + "/刘师伯你竟然和魔族勾结伤害师父！昊阳火！"
                        + "/嘿嘿，来的正好，省得我们还得去找你。冰魂刺！"
                        + "/啊！！！"
                        + "/你说的就是这个小子吧，我先带他走。你速解决掉这个老家伙！"
                        + "/哥！"
                        + "/恒月哥哥！"
                        + "/结界-虚无梦境！"
                        + "/住手！"
                        + "/老家伙，受死吧！"
                        + "/*");
                game.images = new Image[7];
                // Fifteen lines and ten picked starts. In the last table, 0–2 are the
                // three-character name that opens the first line, and the entries after them are
                // likewise runs of adjacent positions.
                game.load(new int[]{0, 1, 0, 1, 6, 4, 3, 1, 2, 6, 4, 5, 1, 0, 1},
                        new int[]{0, 26, 41, 60, 80, 98, 102, 123, 146, 151, 180, 183, 189, 198, 202},
                        new int[]{0, 26, 80, 98, 102, 123, 151, 180, 189, 198},
                        new int[]{3, 4, 4, 4, 3, 4, 3, 3, 4, 3},
                        new int[]{84, 120, 103, 29, 46, 120, 62, 29, 120, 84},
                        new int[]{134, 133, 114, 101, 148, 133, 138, 101, 133, 134},
                        new String[]{"sf_1", "lyz_1", "hy_5", "hy_6", "xl_6", "lmy_4", "mzsz"},
                        new int[]{0, 1, 2, 7, 8, 12, 13, 14, 15, 32, 33, 34, 35,
                                54, 55, 56, 57, 58, 118, 119, 120, 121,
                                141, 142, 143, 144, 189, 190, 191, 192,
                                193, 194, 195, 196}
                       );
                // Ends chapter 1 so chapter 2's assignments are not also run.
                break;
            case 2:
                game.text = new StringBuffer("师父！！！"
                        + "/呜呜…师父您怎么了？"
                        + "/咳咳…你们带着这封信件去…灵隐村…找你们师伯白颜鹤…"
                        + "/师父！您怎么了？"
                        + "/结界-时空之门！"
                        + "/你们…一定…要…救回…恒月…"
                        + "/师父！师父呢？"
                        + "/师父…师父他已经去了…"
                        + "/去哪里？师父？师父!呜呜…"
                        + "/梦颜，我们一定要完成师父的遗愿，为师父报仇，救回哥哥。"
                        + "/呜呜…师父…恒月哥哥…这到底是怎么回事…"
                        + "/我想我们总会知道的，走吧，去找白师伯。"
                        + "/恩…"
                        + "/*");
                game.images = new Image[5];
                // Trailing commas inside these initializers are legal Java and add no element, so
                // the first two tables still hold 13 entries and the third holds 4. In the last
                // table, 30–32 are 灵隐村 inside the line starting at 17.
                game.load(new int[]{0, 2, 4, 0, 4, 4, 2, 1, 2, 1, 2, 1, 3,},
                        new int[]{0, 6, 17, 44, 53, 62, 77, 85, 97, 111, 139, 160, 180,},
                        new int[]{0, 17, 62, 77},
                        new int[]{4, 4, 1, 4},
                        new int[]{54, 23, 23, 72},
                        new int[]{91, 100, 100, 107},
                        new String[]{"xl_7", "xl_8", "lmy_5", "lmy_6", "sf_2"},
                        new int[]{26, 27, 30, 31, 32, 39, 40, 41, 53, 54, 55, 56, 57, 58, 59});
                break;
            case 3:
                // Lines of 9, 8 and 2 characters give starts 0, 10 and 19, each start being the
                // previous start plus that line's length plus one for the '/'.
                game.text = new StringBuffer("这里就是灵隐村了。/快去找白师伯吧。/恩。/*");
                game.images = new Image[2];
                // Only the first line is picked, and the last table holds the single value -1,
                // which the chapters here use when they list no character positions.
                game.load(new int[]{0, 1, 0},
                        new int[]{0, 10, 19},
                        new int[]{0},
                        new int[]{4},
                        new int[]{144},
                        new int[]{122},
                        new String[]{"xl_8", "lmy_6"},
                        new int[]{-1});
                break;
            case 4:
                // Some '/' separators end one literal and others begin the next; only the joined
                // buffer matters, so starts must be counted on the concatenated text, not per
                // literal.
                game.text = new StringBuffer("白师伯。/你们俩怎么来了？/白师伯…呜…/怎么了？发生什么事了吗？/"
                        + "刘影志串通魔族偷袭了昆仑派，还带走了哥哥。师父为了救我们出来，爆掉了他百年修出的真元…/"
                        + "什么！刘影志他竟然会这样做！为什么？/我们也不清楚。师父临终时要我们来找您，这是他老人家让我们交给您的信件。"
                        + "/恩…怎么会这样！刘影志他怎么会知道…/白师伯，究竟为什么会变成这样？/恐怕是刘影志为了什么目的和魔族达成某些协议，而恒月就是协议的重点。"
                        + "/那我们快去救恒月哥哥吧。/就你们现在这点修为，去救恒月也只是去送死。无锋，你过来。/是，师父。"
                        + "/萧岚、梦颜。从今天开始你们就跟无锋一起修炼。恒月的事情，我会想办法的。/是！/是！"
                        + "/*");
                game.images = new Image[9];
                // 白师伯。 is four characters, so the second line starts at 5. Positions 34–36 in the
                // last table fall at the start of the line that begins at 34.
                game.load(new int[]{0, 3, 7, 4, 1, 4, 0, 5, 0, 5, 2, 5, 6, 5, 0, 8,},
                        new int[]{0, 5, 14, 21, 34, 78, 97, 133, 152, 168, 202, 215,
                                244, 250, 286, 289},
                        new int[]{0, 5, 21, 78, 133, 244, 250},
                        new int[]{4, 0, 5, 4, 3, 4, 4},
                        new int[]{80, 80, 80, 80, 80, 146, 80},
                        new int[]{126, 86, 86, 86, 86, 126, 86},
                        new String[]{"xl_8", "xl_7", "xl_6", "yh_1", "yh_2",
                                "yh_3", "wf_1", "lmy_5", "lmy_6"},
                        new int[]{34, 35, 36, 39, 40, 81, 82, 83, 129, 130, 236, 237});
                break;
            case 5:
                // Set before text and load, so the new value is already in the box when load runs;
                // chapters 14, 18 and 19 assign the same 163 at the same point.
                game.stepCount = 163;
                game.text = new StringBuffer("萧岚！醒醒！/萧岚！快醒醒！/啊…/怎么？又做噩梦了？/可恶…第三次了。都是同样的梦境，到处都是黑色的火焰…"
                        + "/快点起来了，说好今天一起去修炼的。师父在等我们。/哦…好。/*");
                game.images = new Image[5];
                // The third table starts at 18, the fourth line, so the first three lines have no
                // picked entry; picked starts need not begin at 0.
                game.load(new int[]{2, 2, 4, 3, 0, 2, 1},
                        new int[]{0, 7, 15, 18, 28, 55, 80},
                        new int[]{18, 28},
                        new int[]{5, 2},
                        new int[]{81, 104},
                        new int[]{40, 40},
                        new String[]{"xl_5", "xl_8", "wf_1", "wf_2", "xl_6"},
                        new int[]{48, 49, 50, 51, 52, 53, 72, 73});
                break;
            case 6:
                game.text = new StringBuffer("师父，我们来了。/怎么这么慢？/还不是萧岚，我喊他了半个时辰。/白师伯…我…又做那个梦了…"
                        + "/哦？还是跟上次一样吗？/恩，是的，感觉更加真实了，我这次看见火焰中一双眼睛盯着我看。/怎么会这么快就…/白师伯，您怎么了？神色怎么看起来不太好？"
                        + "/啊？没…没什么。可能昨晚没休息好吧，哈哈。/师父，我们可以动身了吗？/哦，那个…今天的修炼取消了。/啊？那怎么行啊！刚刚我们不是还说今天要练习我的[迦叶咒]吗？"
                        + "/对不起梦颜，我现在有事情要出去几天，你自己练习吧。/哦…/师父你什么时间动身？/现在立刻就走，我不在的这几天，你们可不能偷懒哦。"
                        + "/白师伯您放心，我会用心修炼的。/我也是，这次绝不偷懒。/三天两头睡大觉，你还敢说！/你找事是不是！每天睡得最早的还不是你！"
                        + "/哼，总比某人大白天醒不来好！/……/哎…好了好了，我走了。/师父再见。/走吧，我们去修炼。/恩。/岩鹤师父呢？/师父刚刚出门了，有事吗？"
                        + "/啊？这下到底要怎么办才好…/什么事？给我们讲也一样。/是这样，前两天突然下了暴雨，雷电劈开了迷幻森林的一棵老树。露出了一个洞穴。"
                        + "今天小倩出去玩到现在还没回来，大家找遍了村子都没有找到。估计是进到洞穴了。可洞穴里有怪物，大家都不敢进去。这才来找岩鹤师父。"
                        + "/怪物，哈哈太好了。正愁没地方修炼呢！这事情交给我们了。保证把小倩救出来。/是吗？那就拜托你们了，我去通知大家。"
                        + "/哎…就凭你能行吗？你要是不想去可以留在家里看门。/我看是你留下才对！/快走吧。/*");
                game.images = new Image[15];
                // Thirty-six lines with fifteen names, and first-table values run 0 to 14. The
                // line starting at 423 continues across two literals without a '/', adding up to
                // 99 characters, which is why the next start is 523.
                game.load(new int[]{1, 2, 0, 9, 2, 10, 3, 6, 4, 1, 2, 6, 2, 6, 1, 4, 7, 11, 8, 12, 8, 0, 5, 1,
                        13, 1, 14, 1, 14, 13, 14, 11, 14, 7, 12, 0},
                        new int[]{0, 9, 16, 32, 46, 58, 89, 98, 119, 141, 154, 169, 200, 226, 229, 240, 265, 281, 293, 307,
                                327, 342, 345, 357, 363, 373, 376, 383, 396, 410, 423, 523, 560, 579, 604, 614},
                        new int[]{0, 9, 32, 89, 98, 169, 265, 307, 342, 363, 376, 410, 523, 604, 614},
                        new int[]{0, 5, 2, 4, 5, 4, 0, 3, 2, 0, 4, 5, 4, 3, 2},
                        new int[]{99, 80, 115, 80, 60, 60, 60, 115, 99, 115, 80, 115, 115, 115, 99},
                        new int[]{97, 86, 111, 86, 98, 98, 98, 111, 97, 111, 125, 111, 111, 111, 97},
                        new String[]{"wf_2", "wf_3", "yh_3", "yh_2", "yh_1", "yh_4", "lmy_6", "lmy_2", "lmy_3",
                                "xl_5", "xl_8", "xl_3", "xl_2", "xl_1", "cm_1"},
                        new int[]{42, 192, 193, 194, 195, 196, 442, 443, 444, 445, 449, 450, 457,
                                458, 462, 463, 493, 494, 502, 503});
                // Ends chapter 6.
                break;
            case 7:
                game.text = new StringBuffer("呜……好可怕的怪物。/小倩，我们来救你了。/小心身后！/小倩你快走，这里我们来对付！/*");
                game.images = new Image[3];
                // Every line is picked here, so the third table equals the second, four entries
                // each: 0, 11, 22, 28.
                game.load(new int[]{1, 0, 1, 2},
                        new int[]{0, 11, 22, 28},
                        new int[]{0, 11, 22, 28},
                        new int[]{4, 0, 4, 3},
                        new int[]{106, 65, 106, 87},
                        new int[]{83, 90, 83, 78},
                        new String[]{"lmy_1", "xq_1", "xl_6"},
                        new int[]{-1});
                break;
            case 8:
                game.text = new StringBuffer("哈哈！还是我厉害！/不是你厉害，是这只怪物太弱了。/你说什么！/你们看，这是什么？/哦？是什么？信吗？"
                        + "/这写的什么东西，不认识啊。/去村子问问李长老吧，他或许知道。/*");
                game.images = new Image[6];
                // Seven lines but only three picked, and no character positions are listed, hence
                // the lone -1.
                game.load(new int[]{0, 1, 2, 5, 4, 3, 5},
                        new int[]{0, 10, 26, 32, 42, 52, 66},
                        new int[]{0, 32, 42},
                        new int[]{0, 4, 5},
                        new int[]{61, 40, 61},
                        new int[]{67, 77, 67},
                        new String[]{"xl_3", "lmy_2", "xl_2", "lmy_6", "xl_8", "wf_1"},
                        new int[]{-1});
                break;
            case 9:
                // The first literal alone holds five lines; the sixth begins in the next literal.
                game.text = new StringBuffer("李长老，我们在洞穴杀死了一条蛇精，找到了这个。/这上面写的什么啊，您认识吗？/这是…魔族的文字！/魔族！！！"
                        + "/我需要八卦镜才能破解魔族的文字。可是铁匠前天破解魔族兵器的时候借去了，你们速去帮我要回。/是！/*");
                game.images = new Image[5];
                // In the last table 58–60 are 八卦镜 and 73–74 are 铁匠, both inside the line starting
                // at 55.
                game.load(new int[]{0, 0, 1, 2, 3, 4},
                        new int[]{0, 24, 39, 49, 55, 100},
                        new int[]{0, 39, 49},
                        new int[]{4, 4, 4},
                        new int[]{80, 80, 101},
                        new int[]{107, 70, 107},
                        new String[]{"xl_8", "lzl_1", "lmy_4", "lzl_2", "wf_1"},
                        new int[]{58, 59, 60, 73, 74});
                break;
            case 10:
                game.text = new StringBuffer("我们来取李长老的八卦镜。/那个…实在抱歉。昨天回来的时候我的包裹被迷幻森林的树精抢了去，八卦镜也在里面。"
                        + "/树精吗？小意思，我们去找它要回来。/真的吗？好吧，如果你们能帮我找回来，我就送你们一样武器。/哈哈，说话算数哦！"
                        + "/*");
                game.images = new Image[4];
                // The first line, 我们来取李长老的八卦镜。, is twelve characters, so the second starts at 13.
                game.load(new int[]{0, 3, 2, 1, 2},
                        new int[]{0, 13, 53, 71, 100},
                        new int[]{0, 13, 71, 100},
                        new int[]{0, 2, 0, 0},
                        new int[]{59, 79, 79, 80},
                        new int[]{88, 45, 45, 88},
                        new String[]{"wf_3", "tj_1", "xl_3", "tj_2", "xl_3"},
                        new int[]{30, 31, 33, 34, 35, 36, 37, 38, 39, 44, 45, 46});
                break;
            case 11:
                game.text = new StringBuffer("给，你的包裹。/没想到你们真的找回来了。给你们八卦镜，我实现承诺，这把法剑送给你们了！"
                        + "/哈哈！谢谢。我使正好！/*");
                game.images = new Image[2];
                // All three lines are picked; the second starts at 8 because 给，你的包裹。 is seven
                // characters.
                game.load(new int[]{1, 0, 1},
                        new int[]{0, 8, 44},
                        new int[]{0, 8, 44},
                        new int[]{4, 0, 0},
                        new int[]{80, 79, 80},
                        new int[]{99, 45, 79},
                        new String[]{"tj_1", "xl_3"},
                        new int[]{-1});
                break;
            case 12:
                game.text = new StringBuffer("李长老，这是您的八卦镜。/恩，谢谢。我大概需要两个时辰的时间破解这些文字。你们过会儿在来吧。/好的，麻烦您了。"
                        + "/*");
                game.images = new Image[3];
                // All three lines are picked, and 8–10 in the last table are 八卦镜 near the end of
                // the first line.
                game.load(new int[]{1, 0, 2},
                        new int[]{0, 13, 47},
                        new int[]{0, 13, 47},
                        new int[]{0, 0, 0},
                        new int[]{80, 80, 101},
                        new int[]{107, 70, 107},
                        new String[]{"lzl_3", "xl_1", "lmy_1"},
                        new int[]{8, 9, 10});
                break;
            case 13:
                // The line starting at 10 runs into the next literal without a '/', so the next
                // start is 74.
                game.text = new StringBuffer("李长老，完成了吗？/恩，看来，魔族确实开始行动了，在神秘洞穴的二层深处，还有一个更厉害的家伙！"
                        + "并且它带着上古法宝木灵珠，必须尽快铲除！夺回木灵珠。/哼~还有一只？我们这就去灭了它！/且慢，"
                        + "必须要佩带与其属性相克的火灵珠才能吸引那个家伙出现。不过以你们目前的修为…"
                        + "/您不用担心，我们可以的。请您把火灵珠给我们吧！/就是，小小蛇精看我怎么收拾它！/就凭你？/"
                        + "不凭我难道凭你？你会攻击法术吗？/没有我你能那么厉害吗？/……好了别吵了。就相信你们好了，这是火灵珠。"
                        + "/您就等着我们的好消息吧！/*");
                game.images = new Image[7];
                // The start table ends with a trailing comma and still holds eleven entries,
                // matching the eleven-entry first table.
                game.load(new int[]{0, 3, 4, 3, 6, 4, 1, 5, 2, 3, 4},
                        new int[]{0, 10, 74, 91, 132, 156, 172, 177, 194, 206, 229,},
                        new int[]{0, 10, 91, 177, 194, 206, 229},
                        new int[]{0, 4, 1, 3, 3, 2, 0},
                        new int[]{101, 80, 80, 80, 101, 80, 80,},
                        new int[]{107, 70, 70, 107, 107, 70, 107},
                        new String[]{"lmy_1", "lmy_2", "lmy_3", "lzl_2",
                                "xl_3", "xl_2", "wf_3"},
                        new int[]{26, 27, 28, 29, 31, 32, 56, 57, 58, 69,
                                70, 71, 106, 107, 108, 147, 148, 149, 224, 225, 226});
                break;
            case 14:
                // Same value and same position as in chapter 5: before text and load.
                game.stepCount = 163;
                game.text = new StringBuffer("这就是木灵珠吗？好厉害的法宝！/快回去拿给李长老吧。/恩。/*");
                game.images = new Image[3];
                // 3–5 are 木灵珠 in the first line and 21–23 are 李长老 in the second line, which starts
                // at 16.
                game.load(new int[]{0, 1, 2},
                        new int[]{0, 16, 27},
                        new int[]{0, 16},
                        new int[]{4, 0},
                        new int[]{56, 81},
                        new int[]{21, 6},
                        new String[]{"lmy_1", "xl_1", "wf_1"},
                        new int[]{3, 4, 5, 21, 22, 23});
                break;
            case 15:
                game.text = new StringBuffer("这是您的木灵珠。/恩，这样就可以建立结界了，火灵珠送给你们。岩鹤刚刚回来，你们快去看他吧。"
                        + "/师父回来拉！/我们快回去吧。/*");
                game.images = new Image[4];
                // 4–6 are 木灵珠 in the first line and 22–24 are 火灵珠 in the line starting at 9.
                game.load(new int[]{0, 1, 2, 3},
                        new int[]{0, 9, 46, 53},
                        new int[]{0, 9, 46, 53},
                        new int[]{4, 0, 0, 0},
                        new int[]{80, 80, 58, 101},
                        new int[]{107, 70, 107, 107},
                        new String[]{"xl_1", "lzl_3", "wf_3", "lmy_1"},
                        new int[]{4, 5, 6, 22, 23, 24});
                break;
            case 16:
                // Longest chapter; many of its lines span several literals, so start offsets must
                // be counted on the joined text.
                game.text = new StringBuffer("师父！/咳~你们回来了。/师父您受伤了？梦颜，快！/迦叶咒！/咳~好多了。看来我不在的这段时间，你们并没有偷懒。"
                        + "梦颜你进步很快啊。/师父，到底怎么了？您怎么会受伤？是谁这么厉害？/先别说这个，萧岚。你最近可否还做噩梦？"
                        + "/是的，而且感觉越来越强烈。这到底是怎么回事？/可恶！看来刘影志是早就得到法器。有意埋伏在那里等我去了。"
                        + "/什么！刘影志出现了？/刘影志抓走恒月的目的一定是为了释放封印在恒月体内的魔兽，但是解除封印必须需要特别的法器以及咒法才行。"
                        + "所以我出去探寻法器的所在想先一步毁掉法器，没想到却被刘影志设下陷阱偷袭受伤。/白师伯你说什么魔兽？我怎么一点也不明白。"
                        + "/师父在信里写了什么?为什么白师伯您一直不肯提起？/这…其实是为了萧岚好才不告诉你们。"
                        + "/不！告诉我！我知道师父是因为我和哥哥才死的！我们究竟身上有什么秘密？为什么您要一直瞒着我们？"
                        + "/哎…事到如今继续隐瞒下去也没用。让我从头告诉你吧…"
                        + "/恩…/二十年前，我和昱奕师弟曾经一起去拜访你们父母所在的村子，当时你刚刚出生，全村都在庆贺你的满月之喜。"
                        + "可就在当晚，整个村庄沉浸在一片欢乐的时候，魔族突然大举入侵。/我父母！他们是什么人？告诉我！"
                        + "/好的，我会全部告诉你。你父母都是幽兰一族的守护祭司。自古以来，幽兰一族被赋予了看守封印上古魔兽穷奇的使命。"
                        + "而你父母正是族中的佼佼者。/魔族打算复活那个魔兽，所以进攻了我父母的村子吗？/是的。"
                        + "当年魔族破坏了那里的封印，穷奇也被释放了。还好穷奇当时并没有恢复力量。我和师弟与你的父母拼死攻击，终于将穷奇打成混沌状的两团云雾，"
                        + "但它却钻入你和恒月体内，准备吞噬你们的身体恢复力量。/什么！在我们体内！那为什么我们还能活下来？/那都是靠你们父母用了生命为代价使出魂印咒，将穷奇的力量牢牢的封印在你们俩体内。"
                        + "/那这次刘影志的目的，难道是想破坏我们身上的魂印咒？为什么他只带走哥哥而不把我一起抓走。/刘影志并不知道魔兽被封印在你们两人体内。"
                        + "恒月练功太过求急，反而将体内魔兽凶气激发，才让刘影志发觉魔兽的存在。你没被抓走，说不定正是因为你贪玩不好好练功才救了你一次呢。"
                        + "/这…难道我最近噩梦不断就是因为这些日子修炼努力的缘故？/没错，不过，你虽然最近修炼很努力，但仍然火候不到。"
                        + "关于如何压制体内凶气我自会帮你想办法。/那么刘影志如果破解了哥哥体内的封印怎么办？/放心吧，魂印是世间最强大的封印术，"
                        + "要破解必须用特殊的法器和咒法才行。现在法器虽然被刘影志获得，咒法却是只有我一人知道。"
                        + "/既然如此，师伯您可千万不能让魔族知道咒法。/刘影志这次一定派人跟踪我，知道我居在灵隐村了，应该没多久便会赶来。"
                        + "/那么我们应当立刻离开这里。"
                        + "/不行，刘影志对我和咒法势在必得，如果我就这么离开，灵隐村一定会惨遭魔族屠戮。"
                        + "/那么我们应该怎么阻止魔族？"
                        + "/我必须花一些时间养伤，你们代替我去帮李长老做一些事情，去见见他吧。/*");
                game.images = new Image[10];
                // Thirty-seven lines and sixteen picked starts, with starts running past 1100, so
                // any edit early in this text moves most of the numbers below it.
                game.load(new int[]{4, 7, 5, 3, 8, 6, 8, 0, 8, 8, 1, 8, 2, 3, 8, 2, 8, 0, 8,
                        2, 8, 0, 8, 2, 8, 0, 8, 2, 8, 0, 9, 0, 7, 3, 8, 0, 8,},
                        new int[]{0, 4, 13, 26, 31, 66, 90, 110, 133, 162, 162, 173, 262, 283,
                                308, 326, 373, 399, 402, 482, 498, 565, 590, 685,
                                707, 747, 791, 875, 903, 948, 970, 1030, 1052, 1086,
                                1100, 1139, 1153},
                        new int[]{0, 13, 31, 66, 133, 162, 173, 262, 283, 308, 326, 402, 482, 685, 948, 1086},
                        new int[]{0, 4, 0, 4, 3, 4, 1, 4, 4, 1, 3, 1, 4, 4, 4, 4},
                        new int[]{58, 58, 80, 58, 80, 80, 80, 80, 102, 80, 80, 80, 80, 80, 80, 102},
                        new int[]{121, 121, 86, 121, 86, 121, 86, 121, 121, 86, 121, 86, 121, 121, 121, 121},
                        new String[]{"xl_8", "xl_2", "xl_6", "lmy_6", "wf_3", "wf_4", "wf_1", "yh_4",
                                "yh_3", "yh_1"},
                        new int[]{26, 27, 28, 29, 138, 139, 140, 146, 147, 514, 515, 516, 517, 519,
                                520, 521, 522, 529, 530, 531, 532, 541, 542, 543, 544, 545, 546,
                                606, 607, 616, 617, 724, 725, 726, 737, 738});
                break;
            case 17:
                // Seven lines, of which only three are picked: 0, 24 and 48.
                game.text = new StringBuffer("去见过岩鹤了吗？/是，我们已经知道所有的一切。/魔族已经准备入侵你们知道吗？"
                        + "/是的，我们知道。/师父受了伤，您有什么事情可以让我们代劳的吗？"
                        + "/为了抵抗魔族入侵，我打算张开一道守护结界。但是普通的结界根本无法抵抗魔族，你们速去迷幻森林里寻找"
                        + "森林之神向他借取法力强大的祝融之剑，我便能利用它张开一道强大的守护结界。/好的，我们现在就去。"
                        + "/*");
                game.images = new Image[3];
                // The last table lists runs of four adjacent positions, beginning at 87, 112, 119,
                // 132 and 150.
                game.load(new int[]{0, 1, 0, 1, 2, 0, 1},
                        new int[]{0, 9, 24, 39, 48, 71, 156},
                        new int[]{0, 24, 48},
                        new int[]{4, 1, 4},
                        new int[]{80, 80, 58},
                        new int[]{70, 70, 107},
                        new String[]{"lzl_2", "xl_8", "wf_1"},
                        new int[]{87, 88, 89, 90, 112, 113, 114, 115, 119, 120, 121, 122, 132, 133, 134, 135, 150, 151, 152, 153});
                break;
            case 18:
                // Again set to 163 before text and load.
                game.stepCount = 163;
                game.text = new StringBuffer("这棵树就是森林之神吗？/是最大的没错。喂！醒醒。/是谁竟敢吵醒老夫睡眠！/无锋哥你这个笨蛋…，怎么惹他生气了。"
                        + "/我…我怎么知道他真的在睡觉。/哼！吵醒老夫的家伙，你们所为何事？若没事我可饶不了你们。"
                        + "/对不起啊……神树大人。这个无理的家伙我回去一定好好教训他。/我怎么无理了？/你给我闭嘴！"
                        + "/神树大人，我们这次来是为了帮村子建立守护结界。所以想向您借祝融之剑一用。/守护结界？是李长老派你们来的吗？"
                        + "/没错。您能不能把祝融之剑借给我们呢？/我明白了。只要你们能将我打败证明你们有资格持有祝融之剑，我就将它吐出来给你们。"
                        + "/吐出来…？/不然你们以为老夫把祝融之剑藏在哪里？小子们，注意了！/*");
                game.images = new Image[9];
                // Fifteen lines and eight picked starts; the last table lists seven runs of four
                // adjacent positions.
                game.load(new int[]{7, 3, 1, 4, 2, 1, 5, 2, 6, 5, 0, 7, 0, 8, 0},
                        new int[]{0, 12, 25, 37, 56, 71, 100, 130, 138, 145, 182, 199,
                                218, 258, 264},
                        new int[]{0, 25, 56, 71, 138, 199, 258, 264},
                        new int[]{4, 3, 2, 3, 4, 0, 2, 0},
                        new int[]{56, 35, 18, 35, 37, 56, 18, 35},
                        new int[]{50, 10, 50, 10, 50, 50, 50, 10},
                        new String[]{"sls_1", "sls_2", "wf_2", "wf_3", "xl_6",
                                "xl_4", "xl_2", "lmy_1", "wf_4"},
                        new int[]{5, 6, 7, 8, 163, 164, 165, 166, 174, 175, 176, 177,
                                182, 183, 184, 185, 207, 208, 209, 210, 241, 242,
                                243, 244, 273, 274, 275, 276});
                break;
            case 19:
                // Set to 163 before loading, as in chapters 5, 14 and 18.
                game.stepCount = 163;
                game.text = new StringBuffer("呵呵，这次活动的真尽兴，我又要沉睡下去了，守护祝融之剑的任务就交给你们了。/无锋哥你快拿着！"
                        + "/什么？为什么让我拿？/混蛋！你以为老夫肚子里很脏么!老夫和你们人类又不一样！可恶，看我吞回去！"
                        + "/哇啊啊，无锋哥你快拿啊！/啊？好的。/*");
                game.images = new Image[5];
                // 23–26 in the last table are 祝融之剑 inside the first line.
                game.load(new int[]{0, 3, 2, 1, 3, 4},
                        new int[]{0, 38, 47, 58, 95, 108},
                        new int[]{0, 38, 58, 108},
                        new int[]{0, 4, 3, 2},
                        new int[]{35, 37, 35, 18},
                        new int[]{10, 50, 10, 50},
                        new String[]{"sls_1", "sls_2", "wf_4", "xl_6", "wf_2"},
                        new int[]{23, 24, 25, 26});
                // Assigned after load returns, so for this chapter hidden ends up false whatever
                // load left in it; chapter 23 does the same.
                game.hidden = false;
                break;
            case 20:
                game.text = new StringBuffer("给您祝融之剑。/呵呵，只要有祝融之剑就不怕魔族大军入侵了，你们做的很好。/师父他怎么样了？"
                        + "/你们走的时候似乎有人过去见岩鹤了，你们去看看吧。/什么人会在这时候去见师父？/我们快回去吧。/*");
                game.images = new Image[5];
                // Six lines, four picked; 2–5 in the last table are 祝融之剑 in the first line,
                // 给您祝融之剑。
                game.load(new int[]{0, 1, 2, 1, 3, 4},
                        new int[]{0, 8, 37, 46, 71, 85},
                        new int[]{0, 8, 71, 85},
                        new int[]{0, 0, 5, 0},
                        new int[]{80, 80, 58, 102},
                        new int[]{107, 70, 107, 107},
                        new String[]{"xl_1", "lzl_3", "wf_1", "wf_4", "lmy_1"},
                        new int[]{2, 3, 4, 5, 14, 15, 16, 17});
                break;
            case 21:
                game.text = new StringBuffer("师父，我们回来了。/恩。你们快来拜见这位张真人。"
                        + "/萧岚拜见张真人。/呵呵，不必多礼，你就是幽兰一族的传人吗？/啊？您知道这些？"
                        + "/你的事情我已经跟这位张真人讲了，我正恳求他收你们为徒呢。/啊？收徒？为什么？/唉…"
                        + "我知道自己能力有限。为了救回恒月，你们必须变的更强才行。/为了哥哥…/你明白就好，听听这位先生的话吧。"
                        + "/呵呵，虽然老夫已经答应岩鹤收你们为徒，但必须接受老夫一道考验才行。/什么考验？/为了看看你们在昱奕和岩鹤席下修炼的道行，"
                        + "你们去迷幻森林里寻找我的坐骑看看，如果能找回它，我便立刻带你们上山修行。/是什么样的坐骑？/是一只像鹿的动物，你们看到它自然会明白。/*");
                game.images = new Image[7];
                // The trailing comma in the name table adds no element, so it still holds seven
                // names for the seven-slot images array.
                game.load(new int[]{1, 2, 4, 0, 5, 2, 5, 3, 5, 3, 0, 4, 0, 6, 0},
                        new int[]{0, 10, 25, 34, 55, 64, 93, 103, 134, 140, 157, 191, 197, 254, 263},
                        new int[]{0, 10, 34, 64, 93, 134, 191, 254},
                        new int[]{0, 0, 0, 1, 4, 4, 5, 5},
                        new int[]{80, 80, 58, 80, 80, 80, 80, 102},
                        new int[]{120, 85, 85, 85, 120, 120, 120, 120},
                        new String[]{"zdq_1", "wf_3", "yh_1", "yh_3", "xl_8", "xl_6", "lmy_6",},
                        new int[]{45, 46, 47, 48, 185, 186, 220, 221, 222, 223, 229, 230});
                break;
            case 22:
                game.text = new StringBuffer("看，难道就是它？/肯定没错，一般的鹿怎么会这长个样子。/别跑！/*");
                game.images = new Image[3];
                // Every one of the three lines is picked, and no character positions are listed.
                game.load(new int[]{0, 1, 2},
                        new int[]{0, 9, 28},
                        new int[]{0, 9, 28},
                        new int[]{4, 0, 4},
                        new int[]{107, 87, 87},
                        new int[]{109, 123, 95},
                        new String[]{"xl_6", "lmy_1", "wf_1"},
                        new int[]{-1});
                break;
            case 23:
                game.text = new StringBuffer("咦？它跑哪里去了？/往村子的方向跑了，我们回去看看吧。/*");
                game.images = new Image[2];
                // Two lines, both picked; 我 starts the second line at 10 because the first is nine
                // characters.
                game.load(new int[]{0, 1},
                        new int[]{0, 10},
                        new int[]{0, 10},
                        new int[]{5, 0},
                        new int[]{107, 87},
                        new int[]{109, 123},
                        new String[]{"xl_1", "lmy_1"},
                        new int[]{-1});
                // Set after load, so chapter 23 also ends with hidden false regardless of what
                // load did to it.
                game.hidden = false;
                break;
            case 24:
                game.text = new StringBuffer("呵呵，不错。你们现在就随我上山吧。/恭喜你们，去山上要好好修炼啊。/徒儿这一走不知道什么时候才能再见到您。"
                        + "/师父，徒儿一定会努力修行的。/唉，今日一别不知何日相见。你们去后可不要辜负我的期待啊。/我们走了您准备如何打算？"
                        + "/为了吸引刘影志注意力，我会在各处留下痕迹后稍做逗留便走，让刘影志和魔族为了追我而疲于奔命，暂时不会攻打灵隐村。"
                        + "/师父您一定要小心。/唉，以后的路，就由你们自己去走了。我该走了。张真人，请你一定将它们培养成才。"
                        + "/放心吧，他们的资质奇佳，终有一天会有所成就，岚儿体内穷奇的事情也不用担心。我自有办法压制。/恩，那我就放心了。"
                        + "/那么我们走了。/好的。/结界-时空之门！/*");
                game.images = new Image[7];
                // Trailing commas add no element: the first two tables hold 14 entries and the
                // picked-start table holds 7. The last table, 284–291, covers the whole last line,
                // the eight characters 结界-时空之门！, which starts at 284.
                game.load(new int[]{0, 1, 3, 4, 2, 6, 2, 5, 2, 0, 1, 0, 1, 0,},
                        new int[]{0, 18, 34, 54, 69, 98, 111, 167, 177, 216, 262, 272, 280, 284,},
                        new int[]{0, 18, 34, 98, 216, 262, 284,},
                        new int[]{0, 0, 1, 5, 0, 0, 4,},
                        new int[]{58, 80, 80, 102, 58, 80, 58},
                        new int[]{85, 85, 120, 120, 85, 85, 85},
                        new String[]{"zdq_1", "yh_1", "yh_3", "xl_8", "wf_3", "wf_1", "lmy_6",},
                        new int[]{284, 285, 286, 287, 288, 289, 290, 291});
                // Nothing follows this case now, but the break keeps chapter 24 from running into
                // any case added after it.
                break;
        }
    }
}
