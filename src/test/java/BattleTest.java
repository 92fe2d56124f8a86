import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Battles on one running game: the chapter-3 story battle on the village map, a random encounter
 * on field map 5 won with the attack key, the damage / hit / level-up rules, and a lost battle that
 * ends in the wipe and the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends GameTest {
    static GameScreen s;

    @BeforeClass
    public static void toFirstMap() {
        startToMenu(false);
        s = newGameToMap();
    }

    @Test
    public void a_storyBattleFollowsTheChapter3Cutscene() {
        // The cutscene that map 19 opens in chapter 2 takes the story to chapter 3; when it ends,
        // GameScreen.run starts the story battle. The village map has the story battle's mode 1.
        GameHarness.onEventThread(() -> {
            s.chapter = 2;
            s.startCutscene(4);
        });
        assertEquals(3, s.chapter);
        arm();
        pressUntil(GameHarness.FIRE, () -> s.battle != null, 60000, "the story battle");
        BattleScreen b = s.battle;
        awaitCommand(b);
        assertEquals("one story foe", 1, b.units.length);
        assertEquals("the snake man (kind 7)", 7, b.units[0].kind);
        assertEquals(800, b.units[0].hp);
        // A story foe can't be fled: the command row cycles 0..2, skipping escape (3).
        if (b.player.confirmCode != 0) GameHarness.key(GameHarness.SOFT_RIGHT);
        GameHarness.key(GameHarness.LEFT);
        assertEquals(2, b.player.commandCursor);
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(0, b.player.commandCursor);

        attackUntilWon(b);
        pressThroughResults(b);
        assertTrue("the demon letter is given", s.menu.status.inventory.contains("\u9b54\u65cf\u4fe1\u4ef6"));
        assertTrue(s.keepHeroPosition);
        assertEquals("back on the village map", 1, s.stage.sceneId);
        assertEquals("at the chapter-3 entry", 2, s.stage.sceneVariant);
    }

    @Test
    public void b_battleWonByAttackingGivesRewardsAndLevelsUp() {
        BattleScreen b = encounter();
        arm();
        int exp = 0, spirit = 0, money = 0;
        for (Monster m : b.units) {
            exp += m.exp;
            spirit += m.exp / 2;
            money += m.money;
        }
        assertEquals(exp, (int) get(b, "expGain"));
        assertEquals(spirit, (int) get(b, "spiritGain"));
        assertEquals(money, (int) get(b, "moneyGain"));

        attackUntilWon(b);
        StatUpgrade p = s.menu.menu;
        // Hero 0 ends exactly on the level threshold, hero 1 one point short of it.
        p.progress[0] = p.capacity[0] - exp;
        p.progress[1] = p.capacity[1] - exp - 1;
        int[] levels = p.levels.clone();
        int[] spiritBefore = p.spirit.clone();
        int gold = p.gold;
        pressThroughResults(b);

        assertEquals(levels[0] + 1, p.levels[0]);
        assertEquals(0, p.progress[0]);
        assertEquals(280 * p.levels[0], p.capacity[0]);
        assertEquals(levels[1], p.levels[1]);
        assertEquals(p.capacity[1] - 1, p.progress[1]);
        for (int i = 0; i < 3; i++) {
            assertEquals("spirit of hero " + i, spiritBefore[i] + spirit, p.spirit[i]);
        }
        assertEquals(gold + money, p.gold);
        assertNull(s.battle);
        assertEquals(5, s.stage.sceneId);
    }

    @Test
    public void c_damageAndHitRollsStayInTheirBounds() throws Exception {
        BattleScreen b = encounter();
        arm();
        StatUpgrade p = s.menu.menu;
        BattleMenu m = b.player;
        p.bonusDefense[1] = 7;
        assertEquals(p.baseDefense[1] + 7, p.defense(1));
        p.bonusDefense[1] = 0;

        // A plain hit is attack + 0..5; a critical (criticalHit) is three times the attack.
        int atk = p.baseAttack[0] + p.bonusAttack[0];
        p.baseChance[0] = 0;
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 400; i++) {
            int r = p.roll(0, 1);
            assertFalse(p.criticalHit);
            assertTrue(r + " outside " + atk + ".." + (atk + 5), r >= atk && r <= atk + 5);
            seen.add(r);
        }
        assertEquals("all six spreads", 6, seen.size());
        p.baseChance[0] = 100;
        assertEquals(3 * atk, p.roll(0, 1));
        assertTrue(p.criticalHit);
        m.hit0 = true; // a missed swing never crits
        assertTrue(p.roll(0, 1) <= atk + 5);
        assertFalse(p.criticalHit);
        m.hit0 = false;
        p.baseChance[0] = 1;
        // The second hero crits only on a plain attack.
        int atk1 = p.baseAttack[1] + p.bonusAttack[1];
        p.baseChance[1] = 100;
        m.skillIndex1 = 2;
        assertTrue(p.roll(1, 2) <= atk1 + 5);
        assertFalse(p.criticalHit);
        m.skillIndex1 = 1;
        assertEquals(3 * atk1, p.roll(1, 2));
        p.baseChance[1] = 1;

        // The hit roll is 1..100 against hit rate + bonus; 0 means a miss.
        Method hit = BattleMenu.class.getDeclaredMethod("rollHitChance");
        hit.setAccessible(true);
        m.actionState = 0;
        int misses = 0;
        for (int i = 0; i < 400; i++) {
            int v = (Integer) hit.invoke(m);
            assertTrue(v == 0 || v >= 1 && v <= p.baseRate[0] + p.bonusRate[0]);
            if (v == 0) misses++;
        }
        assertTrue(misses > 0 && misses < 400);
        p.bonusRate[0] = 100 - p.baseRate[0];
        for (int i = 0; i < 100; i++) assertNotEquals(0, (int) (Integer) hit.invoke(m));
        p.bonusRate[0] = -p.baseRate[0];
        for (int i = 0; i < 100; i++) assertEquals(0, (int) (Integer) hit.invoke(m));
        p.bonusRate[0] = 0;

        // One round by keys: each monster loses what a hero rolled, each hero loses
        // monster attack + 0..4 - defense, at least 1.
        for (int h = 0; h < 3; h++) p.bonusAttack[h] = 0;
        for (Monster u : b.units) u.hp = 5000;
        int[] unitHp = new int[b.units.length];
        for (int k = 0; k < unitHp.length; k++) unitHp[k] = b.units[k].hp;
        int[] heroHp = p.hp.clone();
        int hits = 0, wounds = 0;
        while (b.phase == 0) GameHarness.key(GameHarness.FIRE);
        long end = System.currentTimeMillis() + 60000;
        for (boolean over = false; !over; GameHarness.sleep(2)) {
            assertTrue("the round did not end", System.currentTimeMillis() < end);
            over = b.phase == 0; // read first: the last hit lands in the frame that ends the round
            for (int k = 0; k < unitHp.length; k++) {
                int now = b.units[k].hp;
                if (now != unitHp[k]) {
                    assertTrue("monster lost " + (unitHp[k] - now), isHeroDamage(p, unitHp[k] - now));
                    unitHp[k] = now;
                    hits++;
                }
            }
            for (int h = 0; h < 3; h++) {
                if (p.hp[h] != heroHp[h]) {
                    assertTrue("hero " + h + " lost " + (heroHp[h] - p.hp[h]), isMonsterDamage(b, p.defense(h), heroHp[h] - p.hp[h]));
                    heroHp[h] = p.hp[h];
                    wounds++;
                }
            }
        }
        assertEquals("one hit per monster", b.units.length, wounds);
        assertTrue(hits <= 3);
    }

    @Test
    public void d_levelUpFormulasAndBattleRewardCaps() {
        StatUpgrade p = s.menu.menu;
        int[] cap = {280, 260, 275}, hp = {35, 28, 38}, mp = {18, 24, 16}, atk = {24, 22, 28}, def = {20, 18, 24};
        for (int h = 1; h < 3; h++) {
            while (p.levels[h] < 30) {
                p.levelUp(h + 1);
                int l = p.levels[h];
                assertEquals(cap[h] * l, p.capacity[h]);
                assertEquals(0, p.progress[h]);
                assertEquals(130 + hp[h] * l, p.maxHp[h]);
                assertEquals(p.maxHp[h] + p.maxHpBonus[h], p.hp[h]);
                assertEquals(150 + mp[h] * l, p.maxMp[h]);
                assertEquals(p.maxMp[h] + p.maxMpBonus[h], p.mp[h]);
                assertEquals(atk[h] + 4 * l, p.baseAttack[h]);
                assertEquals(def[h] + 3 * l, p.baseDefense[h]);
            }
            p.levelUp(h + 1);
            assertEquals("level stops at 30", 30, p.levels[h]);
            assertEquals(cap[h] * 30, p.capacity[h]);
        }

        // Through a won battle: hero 0 reaches level 5 and learns a skill, heroes at level 30 get
        // no exp, spirit stops at 60000 and money at 99999.
        BattleScreen b = encounter();
        arm();
        p.levels[0] = 4;
        p.capacity[0] = p.progress[0] = 280 * 4;
        p.progress[1] = p.progress[2] = 7;
        p.spirit[1] = 59999;
        p.gold = 99998;
        int learned = s.menu.shop.learned[0];
        for (Monster u : b.units) u.hp = 1;
        attackUntilWon(b);
        pressThroughResults(b);
        assertEquals(5, p.levels[0]);
        assertEquals(1400, p.capacity[0]);
        assertEquals(305, p.maxHp[0]);
        assertEquals(240, p.maxMp[0]);
        assertEquals(44, p.baseAttack[0]);
        assertEquals(35, p.baseDefense[0]);
        assertEquals(learned + 1, s.menu.shop.learned[0]);
        assertEquals(7, p.progress[1]);
        assertEquals(7, p.progress[2]);
        assertEquals(60000, p.spirit[1]);
        assertEquals(99999, p.gold);
    }

    @Test
    public void e_lostBattleWithoutReviveWipesBackToTheMenu() {
        BattleScreen b = encounter();
        StatUpgrade p = s.menu.menu;
        ItemPanel items = s.menu.status;
        int pills = count(items, "\u5929\u795e\u4e39");
        // A weak party: 1 hp and no attack, so the monsters win.
        for (int h = 0; h < 3; h++) {
            p.hp[h] = 1;
            p.maxHpBonus[h] = 0;
            p.baseAttack[h] = 0;
            p.bonusAttack[h] = 0;
        }
        long end = System.currentTimeMillis() + 90000;
        while (!(Boolean) get(b, "defeated")) {
            assertTrue("the party did not fall", System.currentTimeMillis() < end);
            if (b.phase == 0) GameHarness.key(GameHarness.FIRE); else GameHarness.sleep(10);
        }
        GameHarness.await("the defeat screen", () -> (Integer) get(b, "resultTick") > 10, 5000);
        GameHarness.key(GameHarness.SOFT_LEFT); // asks for a revive; the billing answers unpaid
        GameHarness.await("the wipe", () -> s.wipe != null, 5000);
        WipeScreen w = s.wipe;
        assertTrue(get(b, "reviveAsked"));
        assertNull(s.battle);
        for (int h = 0; h < 3; h++) assertEquals("not revived", 0, p.hp[h]);
        assertEquals(pills, count(items, "\u5929\u795e\u4e39"));

        GameHarness.key(GameHarness.FIRE); // the wipe takes no keys
        assertSame(w, s.wipe);
        GameHarness.await("the second pass", () -> w.secondHalf, 15000);
        GameHarness.await("the main menu", () -> GameMidlet.canvas instanceof Assets
                && GameHarness.current() == GameMidlet.canvas, 15000);
        assertEquals("the second pass ran to its end", 197, w.progress);
        assertEquals(1, state());
        assertFalse(get(s, "running"));
    }

    @Test
    public void e0_hero1sAttackBoostTakesTheValueOfSkill5() {
        BattleScreen b = encounter();
        arm();
        BattleMenu m = b.player;
        for (Monster u : b.units) u.hp = 50000;
        s.menu.shop.learned[1] = 4;
        s.menu.shop.bonuses[7] = 40; // skill 5's value; skill 3's (entry 5) stays 5
        s.menu.menu.mp[1] = 999;
        GameHarness.keys(GameHarness.FIRE, GameHarness.FIRE); // hero 0 attacks
        GameHarness.keys(GameHarness.RIGHT, GameHarness.FIRE, GameHarness.RIGHT, GameHarness.DOWN, GameHarness.FIRE);
        assertEquals("hero 1 picked skill 5", 5, m.skillIndex1);
        GameHarness.keys(GameHarness.LEFT, GameHarness.FIRE, GameHarness.FIRE); // hero 2 attacks
        GameHarness.await("the boost", () -> m.boostA, 30000);
        int atk = s.menu.menu.baseAttack[1] + s.menu.menu.bonusAttack[1];
        assertEquals(atk / 100 * 40, (int) get(m, "attackBonus"));
    }

    // --- helpers ---

    /** The party with equipment-size bonuses (the fields the equip code raises) and full hp. */
    private static void arm() {
        StatUpgrade p = s.menu.menu;
        for (int h = 0; h < 3; h++) {
            p.bonusAttack[h] = 300;
            p.maxHpBonus[h] = 2000;
            p.restore(true, h, 99999);
        }
    }

    /** Walks on field map 5 (from the village if need be) until a random battle waits for a command. */
    private static BattleScreen encounter() {
        BattleScreen running = s.battle;
        if (running != null && !running.player.finished && !(Boolean) get(running, "defeated")) {
            awaitCommand(running); // the battle an earlier step left open
            return running;
        }
        if (s.chapter == 0 || s.chapter == 3) {
            // Chapter 0 locks the village exit and chapter 3 has no random battles: go on as the
            // chapter-4 cutscene leaves the story (it clears keepHeroPosition, set by the chapter-3
            // battle).
            s.chapter = 4;
            s.keepHeroPosition = false;
        }
        long end = System.currentTimeMillis() + 90000;
        while (s.stage.sceneId == 1) {
            assertTrue("the village exit", System.currentTimeMillis() < end);
            int y = heroY();
            if (y < 182 || y > 205) {
                walk(y < 182 ? GameHarness.DOWN : GameHarness.UP, () -> heroY() >= 182 && heroY() <= 205);
            } else {
                walk(GameHarness.RIGHT, () -> s.stage.sceneId != 1);
            }
        }
        assertEquals(5, s.stage.sceneId);
        while (s.battle == null) {
            assertTrue("no encounter", System.currentTimeMillis() < end);
            boolean right = heroX() < 100;
            walk(right ? GameHarness.RIGHT : GameHarness.LEFT, () -> s.battle != null || s.cutscenePlaying
                    || (right ? heroX() >= 150 : heroX() <= 45));
            GameHarness.waitFor(() -> s.battle != null, s.cutscenePlaying ? 3000 : 0);
        }
        awaitCommand(s.battle);
        return s.battle;
    }

    private static int heroX() {
        NpcActor a = s.stageState;
        return a == null ? 100 : a.animator.getX();
    }

    private static int heroY() {
        NpcActor a = s.stageState;
        return a == null ? 190 : a.animator.getY();
    }

    private static void walk(int key, BooleanSupplier stop) {
        GameHarness.press(key);
        GameHarness.waitFor(stop, 3000);
        GameHarness.release(key);
        GameHarness.settle();
    }

    private static void awaitCommand(BattleScreen b) {
        GameHarness.await("the battle screen", () -> b.phase == 0 && !b.exiting && s.battle == b, 10000);
        GameHarness.settle();
    }

    /** Attack (first command) and confirm the target for every hero, round after round. */
    private static void attackUntilWon(BattleScreen b) {
        long end = System.currentTimeMillis() + 90000;
        while (!b.player.finished) {
            assertTrue("the battle was not won", System.currentTimeMillis() < end);
            assertFalse("the party fell", (Boolean) get(b, "defeated"));
            if (b.phase == 0) GameHarness.key(GameHarness.FIRE); else GameHarness.sleep(10);
        }
        GameHarness.await("the results", () -> (Boolean) get(b, "resultShown"), 5000);
    }

    /** One key per result line until the battle closes and the field map is back. */
    private static void pressThroughResults(BattleScreen b) {
        for (int i = 0; s.battle == b; i++) {
            assertTrue("the results did not end", i < 30);
            GameHarness.key(GameHarness.FIRE);
        }
        GameHarness.await("the field map", () -> s.stage != null && !s.inBattle, 5000);
    }

    private static void pressUntil(int key, BooleanSupplier done, long ms, String what) {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            GameHarness.key(key);
            GameHarness.sleep(50);
        }
    }

    private static boolean isHeroDamage(StatUpgrade p, int d) {
        for (int h = 0; h < 3; h++) {
            int a = p.baseAttack[h] + p.bonusAttack[h];
            if (d >= a && d <= a + 5 || d == 3 * a) return true;
        }
        return false;
    }

    private static boolean isMonsterDamage(BattleScreen b, int defense, int d) {
        for (Monster u : b.units) {
            for (int roll = 0; roll <= 4; roll++) {
                if (d == Math.max(1, u.attack + roll - defense)) return true;
            }
        }
        return false;
    }

    private static int count(ItemPanel items, String name) {
        int n = 0;
        for (Object o : items.inventory) if (name.equals(o)) n++;
        return n;
    }
}
