/*
 * Handles the searchable containers of one map. The constructor loads a container sprite chosen by
 * box type, map mode and flagAlt, and drawMarkers draws each container closed or opened according
 * to scene.game.openedBoxes. interact asks matchSpot whether the hero's position and facing match
 * one container, then either hands out its items and marks it opened or reports it empty. Both
 * paths fill message and highlight and reset the reveal counter, and drawMessage then shows that
 * message one more character per call until its '*' end marker sets done. interact must run before
 * drawMessage, because message starts out null.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Finds and draws the searchable containers of one map and builds the message shown on opening
 * one. The spot index picks the entry in itemNames, itemCounts and scene.game.openedBoxes, so a
 * container's contents and its opened flag share one number.
 */
public final class TreasureBox 
{
	/**
	 * Supplies the map offset posX/posY, mode and flagAlt, and the game object that holds
	 * openedBoxes, the animator and the status menu.
	 */
	MapScene scene; 
	/**
	 * Holds the closed and opened frames side by side, 22 pixels apart. It stays null for the
	 * types and modes the constructor doesn't load.
	 */
	Image image; 
	
	/**
	 * Selects the map layout in every switch here. The values handled are the odd numbers 5 to 19
	 * and 21 to 25.
	 */
	private int boxType;
	/**
	 * Text that drawMessage reveals, always ending in '*'. announceFind or showEmpty rebuild it on
	 * each search.
	 */
	StringBuffer message;
	StringBuffer highlight;
	
	/**
	 * Indexed by spot, as itemCounts is. Entries 16 and 17 repeat the names at 1 and 10 because
	 * they belong to separate containers.
	 */
	private String[] itemNames = {"神仙茶", "淬火石", "止血散", "观音草", "蛇衔果", "凝心石", "修行法袍", "玉玲珑", "强化石", "天神丹", "刚玉石", 
			"半月石", "琥珀项链(1孔)", "水晶勾玉(1孔)", "紫煌佩(2孔)", "金刚印(2孔)", "淬火石", "刚玉石", "明光细甲", "巨齿剑", "疾风石", "青铜杖", "六甲天书", "麒麟法袍", "雁翎细甲", "玄铁战甲", "乾坤石", "昆仑石"};
	/**
	 * Quantity given for each spot; announceFind calls addItem this many times.
	 */
	private int[] itemCounts = {3, 3, 3, 3, 3, 3, 1, 1, 3, 3, 3, 3, 1, 1, 1, 1, 3, 3, 1, 1, 3, 1, 1, 1, 1, 1, 1, 3, 3,};

	
	/**
	 * Container index found by the last matchSpot call, or -1 when none matched.
	 */
	private int spot;
	private int cursorX;
	private int cursorY;
	/**
	 * Number of message characters drawMessage draws. Each call raises it by one, and resetSearch
	 * sets it back to zero.
	 */
	private int charCount;
	/**
	 * Set when drawMessage reaches '*' and cleared by resetSearch.
	 */
	boolean done;

	public TreasureBox(MapScene m, int t)
	{
		scene = m;
		boxType = t;
		try
    	{
			// Types 5, 7, 9 and 11 always load box.png, and type 17 always loads box1.png. Type 15
			// picks by mode and, in mode 2, by flagAlt. Type 13 loads except in mode 1, and type
			// 19 loads only in mode 3. The other types, 21 to 25 included, keep image null, and
			// drawMarkers draws nothing for them.
			if(t == 5 || t == 7 || t == 9)
			{
				image = Image.createImage("/map/box.png");   
			}
			else if(t == 15)
			{
				if(scene.mode == 1)
				{
					image = Image.createImage("/map/box1.png");   
				}
				else if(scene.mode == 2)
				{
					if(scene.flagAlt == true)
					{
						image = Image.createImage("/map/box.png");   
					}
					else
					{
						image = Image.createImage("/map/box1.png");   
					}
				}
			}
			else if(t == 11)
    		{
    			image = Image.createImage("/map/box.png");   
    		}
			else if(t == 13)
			{
				if(scene.mode != 1)
				{
					image = Image.createImage("/map/box1.png");   
				}
			}
			else if(t == 17)
			{
				image = Image.createImage("/map/box1.png");   
			}
			else if(t == 19)
			{
				if(scene.mode == 3)
				{
					image = Image.createImage("/map/box1.png");   
				}
			}
    	}    
    	catch(IOException ex) 
    	{
    		// A missing resource prints the trace and leaves image null; construction still
    		// completes.
    		ex.printStackTrace();   
    	}

	}

	/**
	 * Calls status.addItem once per unit, so a quantity of 3 means three calls, then refreshes
	 * once. Example: announceFind("桶", "神仙茶", 3) gives the message 在桶中发现了3个神仙茶。* and the highlight
	 * 桶神仙茶. The trailing '*' is the marker drawMessage stops at.
	 */
	private void announceFind(String locationName, String itemName, int quantity)
	{
		for(int i = 0; i < quantity; i++)
		{
			scene.game.menu.status.addItem(itemName);
		}
		scene.game.menu.status.refresh();
		message = null;
	    highlight = null;
	    // These are the characters drawMessage paints in the second colour.
	    highlight = new StringBuffer(locationName + itemName);
	    message = new StringBuffer("在" + locationName + "中发现了" + quantity + "个" + itemName + "。*");

	}
	/**
	 * Builds the empty-container message for locationName and highlights only that name. No items
	 * or flags change.
	 */
	private void showEmpty(String locationName)
	{
		if (BattleScreen.integrityCheck1()) return;
		message = null;
	    highlight = null;
	    highlight = new StringBuffer(locationName);
	    message = new StringBuffer(locationName + "里什么也没有了。*");
	}
	/**
	 * Restarts the reveal, so the next drawMessage call shows one character. It also clears done
	 * and raises scene.game.showingMapText.
	 */
	private void resetSearch()
	{
		if (BattleScreen.integrityCheck15()) return;
		charCount = 0;
	    done = false;
	    scene.game.showingMapText = true;
	}
	
	/**
	 * Does nothing unless matchSpot finds a container. An unopened container then gives its items
	 * and is marked in openedBoxes, so searching the same spot again takes the showEmpty path. The
	 * if chains on spot only choose the location word. Each case lists every spot its matchSpot
	 * case can set, so an announceFind or showEmpty always runs before resetSearch.
	 */
	public final void interact()
	{
		if (BattleScreen.integrityCheck15()) return;
		switch (boxType)
		{
			case 5:
				if (matchSpot())
				{
					// Example: type 5 at spot 11 with openedBoxes[11] false adds itemCounts[11] =
					// 3 of itemNames[11], then sets openedBoxes[11] to true.
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 11)
						{
							announceFind("箱子", itemNames[11], itemCounts[11]);
						}
						else if(spot == 12)
						{
							announceFind("箱子", itemNames[12], itemCounts[12]);
						}
						
						// Set after announceFind, so the flag flips only on this first opening.
						// drawMarkers reads it to switch to the opened frame.
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");				 
					}
					// Runs after the message is built, so drawMessage starts from index 0 of the
					// new text.
					resetSearch();
				}
				break;
			case 7:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 13)
						{
							announceFind("箱子", itemNames[13], itemCounts[13]);
						}
						else if(spot == 14)
						{
							announceFind("箱子", itemNames[14], itemCounts[14]);
						}
						
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			case 9:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 15)
						{
							announceFind("箱子", itemNames[15], itemCounts[15]);
						}
						else if(spot == 16)
						{
							announceFind("箱子", itemNames[16], itemCounts[16]);
						}
						
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			// matchSpot sets spot 18 or 23 depending on mode, and drawMarkers draws both at one
			// marker position.
			case 11:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 18)
						{
							announceFind("箱子", itemNames[18], itemCounts[18]);
						}
						else if(spot == 23)
						{
							announceFind("箱子", itemNames[23], itemCounts[23]);
						}
						
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			// Spot 21 holds the mode 2 contents; spots 26 and 27 are the two mode 3 variants,
			// chosen by flagAlt.
			case 13:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 21)
						{
							announceFind("箱子", itemNames[21], itemCounts[21]);
						}
						else if(spot == 26)
						{
							announceFind("箱子", itemNames[26], itemCounts[26]);
						}
						else if(spot == 27)
						{
							announceFind("箱子", itemNames[27], itemCounts[27]);
						}
						
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			// Spot 17 belongs to mode 1 and spot 20 to mode 2 without flagAlt, both at the same
			// place. Spot 19 is the mode 2 container with flagAlt, at a different place.
			case 15:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 17)
						{
							announceFind("箱子", itemNames[17], itemCounts[17]);
						}
						else if(spot == 19)
						{
							announceFind("箱子", itemNames[19], itemCounts[19]);
						}
						else if(spot == 20)
						{
							announceFind("箱子", itemNames[20], itemCounts[20]);
						}
						
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			case 17:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 22)
						{
							announceFind("箱子", itemNames[22], itemCounts[22]);
						}
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			case 19:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 24)
						{
							announceFind("箱子", itemNames[24], itemCounts[24]);
						}
						else if(spot == 25)
						{
							announceFind("箱子", itemNames[25], itemCounts[25]);
						}
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						showEmpty("箱子");
					}
					resetSearch();
				}
				break;
			// Types 21 to 25 use other location words and get no markers from drawMarkers.
			case 21:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 9)
						{
							announceFind("桶", itemNames[9], itemCounts[9]);
						}
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						if(spot == 9)
						{
							showEmpty("桶");
						}
					}
					resetSearch();
				}
				break;
			case 22:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 10)
						{
							announceFind("桶", itemNames[10], itemCounts[10]);
						}
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						if(spot == 10)
						{
							showEmpty("桶");
						}
					}
					resetSearch();
				}
				break;
			// Four containers on one map: spots 0 and 1 use the location word 桶, and spots 2 and 3
			// use 柜子, in both the found and the empty messages.
			case 23:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 0)
						{
							announceFind("桶", itemNames[0], itemCounts[0]);
						}	
						else if(spot == 1)
						{
							announceFind("桶", itemNames[1], itemCounts[1]);
						}
						else if(spot == 2)
						{
							announceFind("柜子", itemNames[2], itemCounts[2]);
						}	
						else if(spot == 3)
						{
							announceFind("柜子", itemNames[3], itemCounts[3]);
						}
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						if(spot == 0)
						{
							showEmpty("桶");
						}
						else if(spot == 1)
						{
							showEmpty("桶");
						}
						else if(spot == 2)
						{
							showEmpty("柜子");
						}
						else if(spot == 3)
						{
							showEmpty("柜子");
						}
					}
					resetSearch();
				}
				break;
			// Spot 4 uses 柜子, 5 uses 盒子 and 6 uses 桶, and the same words appear in the empty
			// messages.
			case 24:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 4)
						{
							announceFind("柜子", itemNames[4], itemCounts[4]);
						}	
						else if(spot == 5)
						{
							announceFind("盒子", itemNames[5], itemCounts[5]);
						}
						else if(spot == 6)
						{
							announceFind("桶", itemNames[6], itemCounts[6]);
						}	
						
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						if(spot == 4)
						{
							showEmpty("柜子");
						}
						else if(spot == 5)
						{
							showEmpty("盒子");
						}
						else if(spot == 6)
						{
							showEmpty("桶");
						}
					}
					resetSearch();
				}
				break;
			// Spot 7 uses 盒子 and spot 8 uses 柜子.
			case 25:
				if (matchSpot())
				{
					if(!scene.game.openedBoxes[spot])
					{
						if(spot == 7)
						{
							announceFind("盒子", itemNames[7], itemCounts[7]);
						}
						else if(spot == 8)
						{
							announceFind("柜子", itemNames[8], itemCounts[8]);
						}
												
						scene.game.openedBoxes[spot] = true;
					}
					else
					{
						if(spot == 7)
						{
							showEmpty("盒子");
						}
						else if(spot == 8)
						{
							showEmpty("柜子");
						}
					}
					resetSearch();
				}
				break;
		}
	}

	// Checks whether the hero stands at one of this map's containers and remembers which one.
	private boolean matchSpot()
	{
		// The tests are not chained with else. When several match, the last one decides spot.
		// A test whose mode or flagAlt picks no container leaves spot at -1, which matches nothing.
		boolean check = false;
		spot = -1;
		
		switch (boxType)
		{
			case 5:
				// Each test needs the scene offset (posX or posY) at a given value or range, the
				// animator's X and Y inside a box, and a given getDirection code. Two tests often
				// lead to one spot, one for each approach. Example: posX -1, animator at (50, 130)
				// facing 6 passes this test, since 48 ≤ 50 ≤ 60 and 125 ≤ 130 ≤ 135.
				if(scene.posX == -1 && (scene.game.stageState.animator.getX() >= 48 && scene.game.stageState.animator.getX() <= 60) && (scene.game.stageState.animator.getY() <= 135 && scene.game.stageState.animator.getY() >= 125) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 11;
					check = true;
				}
				if(scene.posX == -1 && (scene.game.stageState.animator.getX() >= 70 && scene.game.stageState.animator.getX() <= 72) && (scene.game.stageState.animator.getY() <= 125 && scene.game.stageState.animator.getY() >= 113) && scene.game.stageState.animator.getDirection() == 12 ) 
				{
					spot = 11;
					check = true;
				}
				if(scene.posX == -112 && (scene.game.stageState.animator.getX() >= 141 && scene.game.stageState.animator.getX() <= 159) && (scene.game.stageState.animator.getY() <= 123 && scene.game.stageState.animator.getY() >= 119) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 12;
					check = true;
				}
				break;
			case 7:
				if(scene.posY == -120 && (scene.game.stageState.animator.getX() >= 110 && scene.game.stageState.animator.getX() <= 119) && scene.game.stageState.animator.getDirection() == 6  && (scene.game.stageState.animator.getY() >= 169 && scene.game.stageState.animator.getY() <= 175)) 
				{
					spot = 13;
					check = true;
				}
				// This test has no Y bound, so any Y in that column matches while posY is -120 and
				// the direction is 12.
				if(scene.posY == -120 && (scene.game.stageState.animator.getX() >= 125 && scene.game.stageState.animator.getX() <= 128) && scene.game.stageState.animator.getDirection() == 12) 
				{
					spot = 13;
					check = true;
				}
				if(scene.posY == 0 && (scene.game.stageState.animator.getX() >= 167 && scene.game.stageState.animator.getX() <= 182) && scene.game.stageState.animator.getDirection() == 6  && (scene.game.stageState.animator.getY() >= 31 && scene.game.stageState.animator.getY() <= 37)) 
				{
					spot = 14;
					check = true;
				}
				break;
			case 9:
				if(scene.posX == -1 && (scene.game.stageState.animator.getX() >= 15 && scene.game.stageState.animator.getX() <= 20) && (scene.game.stageState.animator.getY() <= 101 && scene.game.stageState.animator.getY() >= 89) && scene.game.stageState.animator.getDirection() == 12 ) 
				{
					spot = 15;
					check = true;
				}
				if(scene.posX == -112 && (scene.game.stageState.animator.getX() >= 183 && scene.game.stageState.animator.getX() <= 201) && (scene.game.stageState.animator.getY() <= 80 && scene.game.stageState.animator.getY() >= 71) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 16;
					check = true;
				}
				break;
			case 11:
				// Example: posX -30, animator at (78, 75), direction 12, mode 2. check becomes
				// true but spot stays -1, so matchSpot returns false.
				if(scene.posX >= -32 && scene.posX <= -28 && scene.game.stageState.animator.getX() <= 80 && scene.game.stageState.animator.getX() >= 76 && scene.game.stageState.animator.getY() >= 71 && scene.game.stageState.animator.getY() <= 80 && scene.game.stageState.animator.getDirection() == 12) 
				{
					// The same spot on the map holds different contents by mode: 18 in mode 1, 23
					// in mode 3. In any other mode there is no container here.
					if(scene.mode == 1)
					{
						spot = 18;
					}
					else if(scene.mode == 3)
					{
						spot = 23;
					}
					check = true;
				}
				if(scene.posX >= -20 && scene.posX <= -1 && scene.game.stageState.animator.getX() <= 81 && scene.game.stageState.animator.getX() >= 78 && scene.game.stageState.animator.getY() >= 83 && scene.game.stageState.animator.getY() <= 90  && scene.game.stageState.animator.getDirection() == 6) 
				{
					if(scene.mode == 1)
					{
						spot = 18;
					}
					else if(scene.mode == 3)
					{
						spot = 23;
					}
					check = true;
				}
				break;
			case 13:
				if(scene.posY == -120 && (scene.game.stageState.animator.getX() >= 158 && scene.game.stageState.animator.getX() <= 170) && scene.game.stageState.animator.getDirection() == 6  && (scene.game.stageState.animator.getY() >= 139 && scene.game.stageState.animator.getY() <= 143)) 
				{
					if(scene.mode == 2)
					{
						spot = 21;
					}
					else if(scene.mode == 3)
					{
						if(scene.flagAlt == true)
						{
							spot = 26;
						}
						else
						{
							spot = 27;
						}
					}
					check = true;
				}
				break;
			case 15:
				// Mode 1 gives 17, and mode 2 without flagAlt gives 20, for this same place. In
				// mode 2 with flagAlt this place leaves spot at -1, and only the tests below can
				// set 19.
				if(scene.posX == -112 && (scene.game.stageState.animator.getX() >= 152 && scene.game.stageState.animator.getX() <= 156) && (scene.game.stageState.animator.getY() <= 80 && scene.game.stageState.animator.getY() >= 71) && scene.game.stageState.animator.getDirection() == 17 ) 
				{
					if(scene.mode == 1)
					{
						spot = 17;
					}
					if(scene.mode == 2 && scene.flagAlt == false)
					{
						spot = 20;
					}
					check = true;
				}
				if(scene.posX == -112 && (scene.game.stageState.animator.getX() >= 162 && scene.game.stageState.animator.getX() <= 183) && (scene.game.stageState.animator.getY() <= 90 && scene.game.stageState.animator.getY() >= 71) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					if(scene.mode == 1)
					{
						spot = 17;
					}
					if(scene.mode == 2 && scene.flagAlt == false)
					{
						spot = 20;
					}
					check = true;
				}				
				// These two tests check posX and the animator's Y and direction, but not its X.
				if(scene.posX  >= -32 && scene.posX <= -14 && (scene.game.stageState.animator.getY()>= 85 && scene.game.stageState.animator.getY() <= 94) && scene.game.stageState.animator.getDirection() == 6)
				{
					if(scene.mode == 2 && scene.flagAlt == true)
					{
						spot = 19;
					}					
					check = true;
				}
				if(scene.posX  >= -41 && scene.posX <= -25 && (scene.game.stageState.animator.getY()>= 71 && scene.game.stageState.animator.getY() <= 80) && scene.game.stageState.animator.getDirection() == 12)
				{
					if(scene.mode == 2 && scene.flagAlt == true)
					{
						spot = 19;
					}					
					check = true;
				}
				break;
			case 17:
				if(scene.posX == -112 && (scene.game.stageState.animator.getX() >= 174 && scene.game.stageState.animator.getX() <= 192) && (scene.game.stageState.animator.getY() >= 78 && scene.game.stageState.animator.getY() <= 88) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 22;
					check = true;
				}
				if(scene.posX == -112 && (scene.game.stageState.animator.getX() >= 165 && scene.game.stageState.animator.getX() <= 174) && (scene.game.stageState.animator.getY() >= 65 && scene.game.stageState.animator.getY() <= 79) && scene.game.stageState.animator.getDirection() == 17) 
				{
					spot = 22;
					check = true;
				}
				
				break;
			case 19:
				// Types 19 and 21 to 25 test only the animator and, for type 19, mode; the scene
				// offset plays no part.
				if((scene.game.stageState.animator.getX() >= 95 && scene.game.stageState.animator.getX() <= 111) && (scene.game.stageState.animator.getY() >= 138 && scene.game.stageState.animator.getY() <= 163) && scene.game.stageState.animator.getDirection() == 6 && scene.mode == 3) 
				{
					if(scene.flagAlt == true)
					{
						spot = 24;
					}
					else
					{
						spot = 25;
					}
					
					check = true;
				}
				if((scene.game.stageState.animator.getX() >= 86 && scene.game.stageState.animator.getX() <= 90) && (scene.game.stageState.animator.getY() >= 125 && scene.game.stageState.animator.getY() <= 140) && scene.game.stageState.animator.getDirection() == 17 && scene.mode == 3) 
				{
					if(scene.flagAlt == true)
					{
						spot = 24;
					}
					else
					{
						spot = 25;
					}
					check = true;
				}
				
				break;
			case 21:
				if((scene.game.stageState.animator.getX() >= 63 && scene.game.stageState.animator.getX() <= 69) && (scene.game.stageState.animator.getY() <= 161 && scene.game.stageState.animator.getY() >= 152) && scene.game.stageState.animator.getDirection() == 12 ) 
				{
					spot = 9;
					check = true;
				}		
				break;
			case 22:
				if((scene.game.stageState.animator.getX() >= 70 && scene.game.stageState.animator.getX() <= 79) && (scene.game.stageState.animator.getY() <= 190 && scene.game.stageState.animator.getY() >= 188) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 10;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 53 && scene.game.stageState.animator.getX() <= 58) && (scene.game.stageState.animator.getY() <= 135 && scene.game.stageState.animator.getY() >= 126) && scene.game.stageState.animator.getDirection() == 12 ) 
				{
					spot = 10;
					check = true;
				}		
				break;
			case 23:
				if((scene.game.stageState.animator.getX() >= 164 && scene.game.stageState.animator.getX() <= 173) && (scene.game.stageState.animator.getY() <= 179 && scene.game.stageState.animator.getY() >= 176) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 0;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 151 && scene.game.stageState.animator.getX() <= 153) && (scene.game.stageState.animator.getY() <= 176 && scene.game.stageState.animator.getY() >= 164) && scene.game.stageState.animator.getDirection() == 17 ) 
				{
					spot = 0;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 156 && scene.game.stageState.animator.getX() <= 162) && (scene.game.stageState.animator.getY() <= 99 && scene.game.stageState.animator.getY() >= 95) && scene.game.stageState.animator.getDirection() == 17 ) 
				{
					spot = 1;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 163 && scene.game.stageState.animator.getX() <= 170) && (scene.game.stageState.animator.getY() <= 104 && scene.game.stageState.animator.getY() >= 100) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 1;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 142 && scene.game.stageState.animator.getX() <= 160) && (scene.game.stageState.animator.getY() <= 99 && scene.game.stageState.animator.getY() >= 93) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 2;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 55 && scene.game.stageState.animator.getX() <= 61) && (scene.game.stageState.animator.getY() <= 99 && scene.game.stageState.animator.getY() >= 93) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 3;
					check = true;
				}		
				break;
			case 24:
				if((scene.game.stageState.animator.getX() >= 56 && scene.game.stageState.animator.getX() <= 71) && (scene.game.stageState.animator.getY() <= 102 && scene.game.stageState.animator.getY() >= 96) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 4;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 128 && scene.game.stageState.animator.getX() <= 137) && (scene.game.stageState.animator.getY() <= 93 && scene.game.stageState.animator.getY() >= 88) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 5;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 161 && scene.game.stageState.animator.getX() <= 170) && (scene.game.stageState.animator.getY() <= 144 && scene.game.stageState.animator.getY() >= 139) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 6;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 154 && scene.game.stageState.animator.getX() <= 160) && (scene.game.stageState.animator.getY() <= 139 && scene.game.stageState.animator.getY() >= 131) && scene.game.stageState.animator.getDirection() == 17 ) 
				{
					spot = 6;
					check = true;
				}		
				break;
			case 25:
				if((scene.game.stageState.animator.getX() >= 157 && scene.game.stageState.animator.getX() <= 169) && (scene.game.stageState.animator.getY() <= 162 && scene.game.stageState.animator.getY() >= 158) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 7;
					check = true;
				}		
				if((scene.game.stageState.animator.getX() >= 94 && scene.game.stageState.animator.getX() <= 103) && (scene.game.stageState.animator.getY() <= 100 && scene.game.stageState.animator.getY() >= 93) && scene.game.stageState.animator.getDirection() == 6 ) 
				{
					spot = 8;
					check = true;
				}		
				break;
			default: 
				break;
		}
		
		// check alone is not enough, because a position test can pass while leaving spot at -1.
		return check && spot >= 0;
		
	}

	/**
	 * Draws one marker per container of the current type: closed (type 1) while its openedBoxes
	 * entry is false and opened (type 2) after. Each marker reads the same spot index that
	 * matchSpot and interact use, so opening a container switches its marker. Positions are map
	 * coordinates, and drawMarker adds the scene offset.
	 */
	public final void drawMarkers(Graphics graphics)
	{
		if (BattleScreen.integrityCheck1()) return;
		switch(boxType)
		{
			case 5:
				if(!scene.game.openedBoxes[11])
				{
					drawMarker(graphics, 1, 50, 128);
				}
				else
				{
					drawMarker(graphics, 2, 50, 128);
				}
				if(!scene.game.openedBoxes[12])
				{
					drawMarker(graphics, 1, 259, 117);
				}
				else
				{
					drawMarker(graphics, 2, 259, 117);
				}
				break;
			case 7:
				if(!scene.game.openedBoxes[13])
				{
					drawMarker(graphics, 1, 105, 284);
				}
				else
				{
					drawMarker(graphics, 2, 105, 284);
				}
				if(!scene.game.openedBoxes[14])
				{
					drawMarker(graphics, 1, 166, 25);
				}
				else
				{
					drawMarker(graphics, 2, 166, 25);
				}
					break;
			case 9:
				if(!scene.game.openedBoxes[15])
				{
					drawMarker(graphics, 1, -2, 109);
				}
				else
				{
					drawMarker(graphics, 2, -2, 109);
				}
				if(!scene.game.openedBoxes[16])
				{
					drawMarker(graphics, 1, 296, 68);
				}
				else
				{
					drawMarker(graphics, 2, 296, 68);
				}
					break;
			case 11:
				// Spots 18 and 23 are drawn at one point, (85, 85), so the marker shows whichever
				// one the mode selects. Other modes draw nothing.
				if(scene.mode == 1)
				{
					if(!scene.game.openedBoxes[18])
					{
						drawMarker(graphics, 1, 85, 85);
					}
					else
					{
						drawMarker(graphics, 2, 85, 85);
					}
				}
				else if(scene.mode == 3)
				{
					if(!scene.game.openedBoxes[23])
					{
						drawMarker(graphics, 1, 85, 85);
					}
					else
					{
						drawMarker(graphics, 2, 85, 85);
					}
				}
				break;
			case 13:
				if(scene.mode == 2)
				{
					if(!scene.game.openedBoxes[21])
					{
						drawMarker(graphics, 1, 169, 257);
					}
					else
					{
						drawMarker(graphics, 2, 169, 257);
					}
				}
				else if (scene.mode == 3)
				{
					// flagAlt picks between spots 26 and 27 at the same point, matching the choice
					// in matchSpot.
					if(scene.flagAlt == true)
					{
						if(!scene.game.openedBoxes[26])
						{
							drawMarker(graphics, 1, 169, 257);
						}
						else
						{
							drawMarker(graphics, 2, 169, 257);
						}
					}
					else
					{
						if(!scene.game.openedBoxes[27])
						{
							drawMarker(graphics, 1, 169, 257);
						}
						else
						{
							drawMarker(graphics, 2, 169, 257);
						}
					}
				}
				break;
			case 15:
				if(scene.mode == 1)
				{
					if(!scene.game.openedBoxes[17])
					{
						drawMarker(graphics, 1, 286, 83);
					}
					else
					{
						drawMarker(graphics, 2, 286, 83);
					}
				}
				// This test isn't chained with else after the mode 1 test, but mode can satisfy
				// only one of the two.
				if(scene.mode == 2)
				{
					// With flagAlt the container is at (95, 86). Without it, spot 20 reuses the
					// mode 1 point (286, 83).
					if(scene.flagAlt == true)
					{
						if(!scene.game.openedBoxes[19])
						{
							drawMarker(graphics, 1, 95, 86);
						}
						else
						{
							drawMarker(graphics, 2, 95, 86);
						}
					}
					else
					{
						if(!scene.game.openedBoxes[20])
						{
							drawMarker(graphics, 1, 286, 83);
						}
						else
						{
							drawMarker(graphics, 2, 286, 83);
						}
					}
				}
				break;
			case 17:
				if(!scene.game.openedBoxes[22])
				{
					drawMarker(graphics, 1, 299, 80);
				}
				else
				{
					drawMarker(graphics, 2, 299, 80);
				}
				break;
			case 19:
				if(scene.mode == 3)
				{
					if(scene.flagAlt == true)
					{
						if(!scene.game.openedBoxes[24])
						{
							drawMarker(graphics, 1, 106, 139);
						}
						else
						{
							drawMarker(graphics, 2, 106, 139);
						}
					}
					else
					{
						if(!scene.game.openedBoxes[25])
						{
							drawMarker(graphics, 1, 106, 139);
						}
						else
						{
							drawMarker(graphics, 2, 106, 139);
						}
					}
				}
				break;
			default:
				break;
		}
	}

	// type 1 draws the closed frame, any other type the opened frame beside it in the image
	private void drawMarker(Graphics graphics, int type, int xx, int yy)
	{
		// Example: xx 50 with posX -1 gives screen x 49. The clip is 22 by 25 at that point, so
		// drawing the image at 49 shows its first 22 columns, and drawing at 27 shows columns 22
		// to 43. Anchor 20 is Graphics.TOP | Graphics.LEFT.
		if (BattleScreen.integrityCheck15()) return;
		if(type == 1)
		{
			graphics.setClip(xx + scene.posX, yy + scene.posY, 22, 25);   
			graphics.drawImage(this.image, xx + scene.posX, yy + scene.posY, 20);   	
		}
		else
		{
			graphics.setClip(xx + scene.posX, yy + scene.posY, 22, 25);   
			graphics.drawImage(this.image, xx + scene.posX - 22, yy + scene.posY, 20);   		
		}

		// Restores a 240 by 320 clip from the origin, so later drawing on the same Graphics isn't
		// confined to the marker box.
		graphics.setClip(0, 0, 240, 320);
	}
	
	// Reveals the message one more character per call, up to two lines; '*' marks its end.
	public final void drawMessage(Graphics graphics)
	{
		// Draws the talk panel first, at y 112, so the text lands on top of it.
		graphics.drawImage(scene.game.talkImage, 0, 112, 20); 
        graphics.setColor(0);
        // The cursor restarts on every call because the whole visible prefix is redrawn from index
        // 0 each time.
        cursorX = 0;
        cursorY = 0;
        
        // Example: after resetSearch, the first call draws index 0, the second draws indices 0 and
        // 1, and so on.
        charCount += 1;
        
        for(int i = 0; i < charCount; i++)
        {
        	
        	// Wrapping is checked before drawing. Reaching x 220 on the first line moves down 27
        	// pixels; reaching it on the second line stops, so text beyond two lines is never
        	// drawn.
        	if (cursorX >= 220)
        	{
        		if(cursorY != 0)
        			return;
        		cursorY += 27;
        		cursorX = 0;
        		
        	}
        	// Reaching '*' ends the message and sets done; the '*' itself is never drawn.
        	if (message.charAt(i) == '*')
			{
				this.done = true;
				return;
			}
        	
        	// Default text colour. It changes to 16750848 when this character appears anywhere in
        	// highlight. The match is per character, so other occurrences of those characters in
        	// the message are coloured as well.
        	graphics.setColor(16777113);
        	
			for (int j = 0; j < highlight.length(); ++j)
			{
				if (message.charAt(i) == highlight.charAt(j))
				{
					graphics.setColor(16750848);
				}
			}
        	
        	// The y position is 95 - fontHeight/2 + cursorY + 32, anchored top-left. With a font
        	// 12 high, line one sits at 121 and line two at 148.
        	graphics.drawChar(message.charAt(i), 2 + cursorX, 95 - GameMidlet.font.getHeight() / 2 + cursorY + 32, 20);
        	
        	// Advances by this character's width in GameMidlet.font, so where the text wraps at
        	// 220 depends on the actual glyph widths.
        	cursorX += GameMidlet.font.charWidth(message.charAt(i));

        }
        
        
		
	}
	
}
