/**
 * Builds per-scene tables of paired start and end values for the given MapScene, picking a
 * hard-coded data set by the scene's sceneId and, for scene 23, also by the game chapter. The
 * constructor passes each set to four init methods. Each init method copies two start/end array
 * pairs into two of the sixteen group fields, adding 32 to the first pair and 50 to the second.
 * Any sceneId other than 21 to 25 leaves every group array null, so readers of these fields must
 * handle null. No method here reads host again after the switch.
 */
public final class ActorData
{

	MapScene host;
	/**
	 * Group arrays come in start/end pairs, and each pair is filled by one init method: A and B by
	 * initGroupA, C and D by initGroupB, E and F by initGroupC, G and H by initGroupD. A, C, E and
	 * G hold the inputs plus 32; B, D, F and H hold the inputs plus 50.
	 */
	int groupAStarts[];
	int groupAEnds[];
	int groupBStarts[];
	int groupBEnds[];
	int groupCStarts[];
	int groupCEnds[];
	int groupDStarts[];
	int groupDEnds[];
	int groupEStarts[];
	int groupEEnds[];
	int groupFStarts[];
	int groupFEnds[]; 
	int groupGStarts[];
	int groupGEnds[];
	int groupHStarts[];
	int groupHEnds[];

	public ActorData(MapScene host)
	{
		this.host = host;
		// Each init call takes four arrays: starts and ends for the +32 group, then starts and
		// ends for the +50 group. An unmatched sceneId matches no case and leaves all arrays null.
		switch (host.sceneId)
		{
			case 21:
				initGroupA(new int[] {
					56, 21, 126
				}, new int[] {
					139, 55, 153
				}, new int[] {
					119, 127, 137
				}, new int[] {
					116, 124, 134
				});
				initGroupB(new int[] {
					31, 138, 122, 38, 104
				}, new int[] {
					37, 153, 137, 71, 120
				}, new int[] {
					141, 142, 167, 197, 197
				}, new int[] {
					143, 144, 169, 199, 199
				});
				initGroupC(new int[] {
					146, 40, 58, 33, 74
				}, new int[] {
					143, 37, 55, 30, 71
				}, new int[] {
					137, 199, 127, 143, 215
				}, new int[] {
					128, 144, 119, 127, 200 
				});
				initGroupD(new int[] {
					135, 117, 101, 123, 150 
				}, new int[] {
					138, 120, 104, 126, 153 
				}, new int[] {
					169, 199, 215, 137, 144 
				}, new int[] {
					145, 170, 200 , 119, 126
				});
				break;

			case 22:
				initGroupA(new int[] {
					54, 36 
				}, new int[] {
					153, 53 
				}, new int[] {
					119, 163
				} , new int[] {
					116, 160
				});
				initGroupB(new int[] {
					36, 104
				}, new int[] {
					71, 155
				}, new int[] {
					197, 197
				}, new int[] {
					200, 200 
				});
				initGroupC(new int[] {
					40, 74, 56 
				}, new int[] {
					37, 71, 53 
				}, new int[] {
					199, 215, 163
				}, new int[] {
					150, 200, 120
				});
				initGroupD(new int[] {
					151, 101 
				}, new int[] {
					154, 104 
				} , new int[] {
					199, 215
				}, new int[] {
					116 , 200
				});
				break;

			case 23:
				// Scene 23 has three data sets by chapter: 11 to 15, 16 and above, and below 11.
				// The two later sets add one entry to each group. The 16-and-up set differs from
				// the 11-to-15 set only in some of those added entries; for example, the last
				// groupA start is 58 instead of 80.
				if (host.game.chapter >= 11 && host.game.chapter < 16)
				{
					initGroupA(new int[] {
						19, 145, 48, 140, 102, 80
					}, new int[] {
						46, 157, 107, 169, 147, 95
					}, new int[] {
						72, 78, 106, 155, 72, 138
					}, new int[] {
						69, 75, 103, 152, 69, 135
					});
					initGroupB(new int[] {
						154, 20, 104, 138, 80
					}, new int[] {
						170, 71, 155, 155, 95
					}, new int[] {
						181, 197, 197, 106, 121
					}, new int[] {
						184, 200, 200, 109, 124
					});
					initGroupC(new int[] {
						110, 74, 24, 98
					}, new int[] {
						107, 71, 21, 95
					}, new int[] {
						107, 216, 200, 137
					}, new int[] {
						64, 200, 67, 121
					});
					initGroupD(new int[] {
						45, 135, 101, 151, 151, 142, 77
					}, new int[] {
						48, 138, 104, 154, 154, 145, 80
					}, new int[] {
						107, 152, 217, 110, 201, 78, 137
					}, new int[] {
						72, 109, 200, 74, 184, 64, 121
					});
				}
				else if (host.game.chapter >= 16)
				{
					initGroupA(new int[] {
						19, 145, 48, 140, 102, 58
					}, new int[] {
						46, 157, 107, 169, 147, 95
					}, new int[] {
						72, 78, 106, 155, 72, 138
					}, new int[] {
						69, 75, 103, 152, 69, 135
					});
					initGroupB(new int[] {
						154, 20, 104, 138, 58
					}, new int[] {
						170, 71, 155, 155, 95
					}, new int[] {
						181, 197, 197, 106, 121
					}, new int[] {
						184, 200, 200, 109, 124
					});
					initGroupC(new int[] {
						110, 74, 24, 98
					}, new int[] {
						107, 71, 21, 95
					}, new int[] {
						107, 216, 200, 137
					}, new int[] {
						64, 200, 67, 121
					});
					initGroupD(new int[] {
						45, 135, 101, 151, 151, 142, 55
					}, new int[] {
						48, 138, 104, 154, 154, 145, 58
					}, new int[] {
						107, 152, 217, 110, 201, 78, 137
					}, new int[] {
						72, 109, 200, 74, 184, 64, 121
					});
				}
				else 
				{
					initGroupA(new int[] {
						19, 145, 48, 140, 102
					}, new int[] {
						46, 157, 107, 169, 147
					}, new int[] {
						72, 78, 106, 155, 72
					}, new int[] {
						69, 75, 103, 152, 69
					}); 
					initGroupB(new int[] {
						154, 20, 104, 138
					}, new int[] {
						170, 71, 155, 155
					}, new int[] {
						181, 197, 197, 106
					}, new int[] {
						184, 200, 200, 109
					});
					initGroupC(new int[] {
						110, 74, 24
					}, new int[] {
						107, 71, 21
					}, new int[] {
						107, 216, 200
					}, new int[] {
						64, 200, 67
					});
					initGroupD(new int[] {
						45, 135, 101, 151, 151, 142
					}, new int[] {
						48, 138, 104, 154, 154, 145
					}, new int[] {
						107, 152, 217, 110, 201, 78
					}, new int[] {
						72, 109, 200, 74, 184, 64
					});
				}
			break;

			case 24:
				initGroupA(new int[] {
					94, 106, 21, 54, 122, 142, 21, 6 
				}, new int[] {
					105, 121, 53, 93, 153, 153, 37, 21
				}, new int[] {
					58, 66, 75, 77, 100, 119, 137, 155 
				}, new int[] {
					55, 63, 72, 74, 97, 116, 134, 152
				});
				initGroupB(new int[] {
					142, 122, 100, 21, 7, 20
				}, new int[] {
					154, 154, 121, 37, 21, 102
				}, new int[] {
					100, 141, 182, 100, 181, 197
				}, new int[] {
					103, 144, 185, 103, 184, 200
				});
				initGroupC(new int[] {
					96, 24, 24, 24, 40
				}, new int[] {
					93, 21, 21, 21, 37
				}, new int[] {
					74, 103, 152, 201, 134
				}, new int[] {
					54, 71, 134, 184, 103
				});
				initGroupD(new int[] {
					119, 150, 97, 103, 139, 119
				}, new int[] {
					122, 153, 100, 106, 142, 122
				}, new int[] {
					100, 145, 199, 63, 117, 184 
				}, new int[] {
					61, 117, 185, 56 , 98, 144
				});
				break;

			case 25:
				initGroupA(new int[] {
					78, 53, 21, 130
				}, new int[] {
					122, 77, 95, 156
				}, new int[] {
					58, 73, 124, 136
				}, new int[] {
					55, 70, 121, 133
				});
				initGroupB(new int[] {
					60, 80, 138, 21, 104
				}, new int[] {
					71, 95, 154, 71, 139
				}, new int[] {
					85, 106, 141, 197, 197
				}, new int[] {
					88, 109, 144, 200, 200
				});
				initGroupC(new int[] {
					80, 74, 74, 62, 24, 98 
				}, new int[] {
					77, 71, 71, 59, 21, 95
				}, new int[] {
					70, 119, 216, 88, 200, 120
				}, new int[] {
					54, 88, 200, 68, 111, 106
				});
				initGroupD(new int[] {
					127, 135, 119, 151, 101
				}, new int[] {
					130, 138, 122, 154, 104
				}, new int[] {
					134, 200, 121, 144, 216
				}, new int[] {
					119 , 144, 52, 132, 200
				});
			break;

		}
	}

	/**
	 * Fills groupAStarts/groupAEnds from starts and ends (each +32), and groupBStarts/groupBEnds
	 * from starts2 and ends2 (each +50). The loop runs to starts.length for all four, so the other
	 * three inputs need at least that many entries. Example: scene 21 passes starts[0]=56 and
	 * starts2[0]=119, giving groupAStarts[0]=88 and groupBStarts[0]=169.
	 */
	private void initGroupA(int starts[], int ends[], int starts2[], int ends2[])
	{
		// When BattleScreen.integrityCheck15() returns true, the method returns before allocating
		// anything, so groups A and B stay null.
		if (BattleScreen.integrityCheck15())
			return;
		this.groupAStarts = new int[starts.length];
		this.groupAEnds = new int[ends.length];
		this.groupBStarts = new int[starts2.length];
		this.groupBEnds = new int[ends2.length];
		for(int i = 0; i < starts.length; i++)
		{
			this.groupAStarts[i] = starts[i] + 32;
			this.groupAEnds[i] = ends[i] + 32;
			this.groupBStarts[i] = starts2[i] + 50;
			this.groupBEnds[i] = ends2[i] + 50;
		}
	}
	
	/**
	 * Uses the same copy-and-offset scheme for groups C (+32) and D (+50). It has no early-return
	 * check, so these groups are filled for every scene from 21 to 25.
	 */
	private void initGroupB(int starts[], int ends[], int starts2[], int ends2[])
	{
		this.groupCStarts = new int[starts.length];
		this.groupCEnds = new int[ends.length];
		this.groupDStarts = new int[starts2.length];
		this.groupDEnds = new int[ends2.length];
		for(int i = 0; i < starts.length; i++)
		{
			this.groupCStarts[i] = starts[i] + 32;
			this.groupCEnds[i] = ends[i] + 32;
			this.groupDStarts[i] = starts2[i] + 50;
			this.groupDEnds[i] = ends2[i] + 50;
		}
	}

	/**
	 * Uses the same scheme for groups E (+32) and F (+50). Example: scene 22 passes starts2[2]=163
	 * and ends2[2]=120, which are stored as groupFStarts[2]=213 and groupFEnds[2]=170.
	 */
	private void initGroupC(int starts[], int ends[], int starts2[], int ends2[])
	{
		this.groupEStarts = new int[starts.length];
		this.groupEEnds = new int[ends.length];
		this.groupFStarts = new int[starts2.length];
		this.groupFEnds = new int[ends2.length];

		for (int i = 0; i < starts.length; i++)
		{
			this.groupEStarts[i] = starts[i] + 32;
			this.groupEEnds[i] = ends[i] + 32;
			this.groupFStarts[i] = starts2[i] + 50;
			this.groupFEnds[i] = ends2[i] + 50;
		}
	}

	private void initGroupD(int starts[], int ends[], int starts2[], int ends2[])
	{
		// Groups G (+32) and H (+50) follow the same scheme, except that a true result from
		// BattleScreen.integrityCheck1() returns first and leaves both groups null.
		if (BattleScreen.integrityCheck1())
			return;
		this.groupGStarts = new int[starts.length];
		this.groupGEnds = new int[ends.length];
		this.groupHStarts = new int[starts2.length];
		this.groupHEnds = new int[ends2.length];
		for (int i = 0; i < starts.length; i++) 
		{
			this.groupGStarts[i] = starts[i] + 32;
			this.groupGEnds[i] = ends[i] + 32;
			this.groupHStarts[i] = starts2[i] + 50;
			this.groupHEnds[i] = ends2[i] + 50;
		}
	}

}
