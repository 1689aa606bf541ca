/*
 * Holds the level's collectable items as 16x16 collision boxes in five groups: health, shield,
 * coin, key and arrow. It builds them from GameMain's packed pickup data, applies an item's effect
 * when the player's hit box touches it, and draws the items in view. loadAssets must run before
 * collectPickups and paint, because they read the arrays it fills, and the constructor calls it. A
 * collected item stays in its array and is only moved away. paint shares one sprite sheet across
 * the groups and switches its sequence for each group.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PickupManager 
{
	public PickupManager() {
		loadAssets();
	}
	
	/**
	 * Images are loaded once and reused, except the weapon image, which is reloaded whenever the
	 * stage is 0; the boxes are rebuilt on every call.
	 */
	public final void loadAssets() {
		try {
			if (itemSheet == null) {
				itemSheet = new SpriteAnimation(16, 16, Image.createImage("/items.png"));
				healthIconIndex = itemSheet.addSequence(2,2,1,0);
				shieldIconIndex = itemSheet.addSequence(1,1,1,0);
				coinIconIndex = itemSheet.addSequence(0,0,1,0);
				gemIconIndex = itemSheet.addSequence(3,3,1,0);
				healthIconIndex = itemSheet.addSequence(2,2,1,0);
			}
			if (GameMain.currentStage == 0)
				GameMain.weaponItemImage = Image.createImage("/weapItem1.png");
				if (arrowImage == null)
					arrowImage = Image.createImage("/arrows.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
		int index = 0;
		CollisionBox[] itemArray = healthPickups;
		// The level data is a run of groups in the order health, shield, coin, key, arrow, each a
		// count followed by that many tileX, tileY pairs. For example {2, 3,4, 5,6, 0, 1, 7,8}
		// gives two health items at tiles (3,4) and (5,6), no shields, and one coin at (7,8). The
		// index then reaches the length, so the loop stops and the key and arrow arrays keep their
		// earlier contents.
		for (int j = 0, enemyArrayLength = GameMain.pickupData[GameScreen.selectedLevel].length;  j < 5; j++){
			if (!(index < enemyArrayLength))
				break;
			int arrayLength = GameMain.pickupData[GameScreen.selectedLevel][index];          
			if (j == 0) {
				healthPickups = new CollisionBox[arrayLength];
				for (int i = 0; i < arrayLength; i ++) {
					healthPickups[i] = new CollisionBox(0,0,16,16);
				}
				itemArray = healthPickups;
			} else if (j == 1) {
				shieldPickups = new CollisionBox[arrayLength];
				for (int i = 0; i < arrayLength; i ++) {
					shieldPickups[i] = new CollisionBox(0,0,16,16);
				}
				itemArray = shieldPickups;
			} else if (j == 2) {
				coinPickups = new CollisionBox[arrayLength];
				for (int i = 0; i < arrayLength; i ++) {
					coinPickups[i] = new CollisionBox(0,0,16,16);
				}
				itemArray = coinPickups;
			} else if (j == 3) {
				keyPickups = new CollisionBox[arrayLength];
				for (int i = 0; i < arrayLength; i ++) {
					keyPickups[i] = new CollisionBox(0,0,16,16);
				}
				itemArray = keyPickups;
			} else if (j == 4) {
				arrowPickups = new CollisionBox[arrayLength];
				for (int i = 0; i < arrayLength; i ++) {
					arrowPickups[i] = new CollisionBox(0,0,16,16);
				}
				itemArray = arrowPickups;
			}
			// Steps past the count before reading the pairs.
			index ++;
			for (int i =  0; i < arrayLength; i ++) {
				itemArray[i].setTileX(GameMain.pickupData[GameScreen.selectedLevel][index++]);
				itemArray[i].setTileY(GameMain.pickupData[GameScreen.selectedLevel][index++]);
			}
		}
	}
	
	public final void collectPickups(Player2 player, byte[] tileMap, int[] mapInfo) {
		CollisionBox pBox = player.getHitBox();
		for (int i = 0; i < healthPickups.length; i ++) {
			if (!healthPickups[i].isOutOfView()) {
				if (pBox.overlaps(healthPickups[i])) {
					GameMain.playSound((byte) 3);
                    // Heals one point up to maxHealth; the item is used up even at full health.
                    if (player.health < player.maxHealth)
                        player.health ++;
                    healthPickups[i].x = -100;
                    healthPickups[i].y = -100;
				}
			}
		}
		for (int i = 0; i < shieldPickups.length; i ++) {
			if (!shieldPickups[i].isOutOfView()) {
				if (pBox.overlaps(shieldPickups[i])) {
					GameMain.playSound((byte) 3);
                    // Raises the cap by one, up to 10, and refills health; at 10 the item is used
                    // up with no effect.
                    if (player.maxHealth < 10) {
                        player.maxHealth ++;
                        player.health = player.maxHealth;
                    }
                    shieldPickups[i].x = -100;
                    shieldPickups[i].y = -100;
				}
			}
		}
		for (int i = 0; i < coinPickups.length; i ++) {
			if (!coinPickups[i].isOutOfView()) {
				if (pBox.overlaps(coinPickups[i])) {
					GameMain.playSound((byte) 3);
                    player.coins ++;
                    // Each hundredth coin becomes a life and resets the count to 0.
                    if (player.coins >= 100) {
                        player.coins = 0;
                        player.lives ++;
                    }
                    coinPickups[i].x = -100;
                    coinPickups[i].y = -100;
				}
			}
		}
		for (int i = 0; i < keyPickups.length; i ++) {
			if (!keyPickups[i].isOutOfView()) {
				if (pBox.overlaps(keyPickups[i])) {
					GameMain.playSound((byte) 5);
                    player.lives ++;
                    keyPickups[i].x = -100;
                    keyPickups[i].y = -100;
				}
			}
		}
		if (arrowPickups != null) {
			for (int i = 0; i < arrowPickups.length; i ++) {
				if (!arrowPickups[i].isOutOfView()) {
					// Taken only while player.pickupHeld is set; negating y moves the box instead
					// of parking it at -100,-100.
					if (player.pickupHeld && pBox.overlaps(arrowPickups[i])) {
						GameMain.playSound((byte) 3);
                        player.heldWeapon = 1;
                        arrowPickups[i].y *= -1;
					}
				}
			}
		}
	}
	
	/**
	 * Each group is drawn 10, 8, 6 or 6 pixels below its box's y; setSequence restarts the
	 * animation only when the index changes.
	 */
	public final void paint(Graphics g) {
		for (int i = 0; i < healthPickups.length; i ++) {
			if (!healthPickups[i].isOutOfView()) {
				itemSheet.setSequence(healthIconIndex);
				itemSheet.paint(g, healthPickups[i].x - GameScreen.cameraX, healthPickups[i].y - GameScreen.cameraY + 10, healthPickups[i].w, healthPickups[i].h);
			}
		}
		for (int i = 0; i < shieldPickups.length; i ++) {
			if (!shieldPickups[i].isOutOfView()) {
				itemSheet.setSequence(shieldIconIndex);
				itemSheet.paint(g, shieldPickups[i].x - GameScreen.cameraX, shieldPickups[i].y - GameScreen.cameraY + 8, shieldPickups[i].w, shieldPickups[i].h);
			}
		}
		for (int i = 0; i < coinPickups.length; i ++) {
			if (!coinPickups[i].isOutOfView()) {
				itemSheet.setSequence(coinIconIndex);
				itemSheet.paint(g, coinPickups[i].x - GameScreen.cameraX, coinPickups[i].y - GameScreen.cameraY + 6, coinPickups[i].w, coinPickups[i].h);
			}
		}
		for (int i = 0; i < keyPickups.length; i ++) {
			if (!keyPickups[i].isOutOfView()) {
				itemSheet.setSequence(gemIconIndex);
				itemSheet.paint(g, keyPickups[i].x - GameScreen.cameraX, keyPickups[i].y - GameScreen.cameraY + 6, keyPickups[i].w, keyPickups[i].h);
			}
		}
		// SpriteAnimation.paint leaves the clip on the last 16x16 frame, so the full screen is
		// restored or the arrow images would be cut off.
		g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
		// Cycles 18, 17, 16, 15, 14, 13, then back to 18, one step per paint, so the marker bobs
		// 13 to 18 pixels above the box; the first call jumps from 0 to 18.
		if (bobOffset < 14)
			bobOffset = 18;
		else
			bobOffset --;
		if (arrowPickups != null) {
			for (int i = 0; i < arrowPickups.length; i ++) {
				if (!arrowPickups[i].isOutOfView()) {
					// Anchor 20 is Graphics.TOP | Graphics.LEFT.
					g.drawImage(arrowImage, arrowPickups[i].x - GameScreen.cameraX + 8, arrowPickups[i].y - GameScreen.cameraY - bobOffset, 20);
					g.drawImage(GameMain.weaponItemImage, arrowPickups[i].x - GameScreen.cameraX, arrowPickups[i].y - GameScreen.cameraY + 4, 20);
				}
			}
		}
	}
	
	SpriteAnimation itemSheet;
	Image arrowImage;
	CollisionBox[] healthPickups, shieldPickups, coinPickups, keyPickups, arrowPickups;
	/**
	 * Sequence indices returned by addSequence on the shared sheet.
	 */
	int healthIconIndex, shieldIconIndex, coinIconIndex, gemIconIndex;
	
	int bobOffset = 0;
}
