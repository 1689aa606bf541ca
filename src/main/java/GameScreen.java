/*
 * The constructor's thread requests a repaint about every 100 ms, and paint both advances and
 * draws the game. After a three-second splash, the byte gameState selects a menu screen, drawn by
 * drawScreen, or the play view, which scrolls the camera, updates the player, weapons, enemies and
 * pickups, and draws the world and HUD. keyPressed moves between states and shifts the shared
 * menuSelection, which drawScreen wraps into range on the next frame. Starting a level runs
 * loadStage, which loads shared images and the player, then setupLevel, which fetches the map and
 * fresh managers and also handles the player leaving the screen.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends the Nokia FullCanvas, which draws over the whole display, and is its own Runnable: run
 * is the frame loop that the constructor's thread executes.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    /**
     * Display size, read once in the constructor. Menus, clips and the right-edge test in
     * setupLevel use these rather than calling getWidth again.
     */
    static int screenWidth;
    static int screenHeight;
    /**
     * Camera rectangle in map pixels: cameraX and cameraY are its top-left corner and cameraRight
     * and cameraBottom its far edges. paint moves each pair by the same step, so they stay
     * screenWidth and screenHeight apart. They start at 0, 0 and the display size, and loading a
     * new level does not reset them.
     */
    static int cameraX;
    static int cameraY;
    static int cameraRight;
    static int cameraBottom;
    /**
     * One byte per 16x16 tile, row-major, with mapInfo[0] tiles per row. Value 0 draws nothing,
     * value n draws tileImages[n-1], and value 37 marks a help tile. setupLevel takes the array
     * from GameMain.tileMap[selectedLevel].
     */
    byte[] tileMap = null;
    /**
     * Level metadata from GameMain.getLevelInfo: [0] width and [1] height in tiles, [2] and [3]
     * the spawn point, and [4] to [7] the levels reached through the top, bottom, left and right
     * edges. A value of -1 means that edge has no exit.
     */
    int[] mapInfo = null;
    /**
     * Level index within the current stage, 0 to 3 in the menus. It indexes GameMain.tileMap and
     * GameMain.highScores, and level 3 loads a boss. setupLevel replaces it with the exit's level
     * number when the player leaves the map through an edge.
     */
    static int selectedLevel = 2;
    Image tileSheet = null;
    /**
     * Size of the tile sheet in whole 16-pixel tiles, set by sliceTiles.
     */
    private int tileColumns = 0;
    private int tileRows = 0;
    private Image stegImage = null;
    private Image itemsImage;
    private Image grappleImage;
    Player2 player = null;
    EnemyManager stage;
    private WeaponController weaponController;
    static PickupManager pickupManager;
    /**
     * Seconds left in the level. setupLevel sets it to 600, and run takes one off each second
     * while gameState is 0. At 0, paint zeroes health and lives. Each remaining second is worth 20
     * points on the score screen.
     */
    int timeLeft = 600;
    /**
     * Counts frames within the current second and is cleared each second. Nothing in this class
     * reads it.
     */
    private int fpsCounter = 0;
    private long secondStartTime = 0L;
    /**
     * Screen point the scrolling keeps the player near. The constructor places centerY 20 pixels
     * below the middle of the display.
     */
    int centerX = 0;
    int centerY = 0;
    /**
     * Tiles cut from the sheet by sliceTiles, in row-major order, so a tileMap value n uses entry
     * n-1.
     */
    private Image[] tileImages = null;
    /**
     * Help texts, paired at the same index with the tileMap index of the tile 37 each one belongs
     * to. Both arrays are null when the level has no help text or no tile 37.
     */
    private String[] subtitles = null;
    private int[] subtitleOffsets = null;
    /**
     * True while the help overlay (state 17) is open. Key 7 toggles it, and paint clears it once
     * the player is off every help tile.
     */
    boolean helpShown = false;
    static Image hitImage = null;
    static SpriteAnimation stunEffect;
    boolean worldCreated = false;
    int backgroundColor = 6684876;
    /**
     * When set, the next main-menu frame starts the menu music. drawScreen sets it again whenever
     * the previously drawn screen was not the main menu, so the music restarts each time the menu
     * is entered again.
     */
    boolean musicPending = true;
    /**
     * Each flag lets its sound play once per visit to the game-over or level-cleared screen. The
     * main menu clears both.
     */
    boolean gameOverPlayed = false;
    boolean levelClearedPlayed = false;
    /**
     * Baseline y of the scrolling credits in state 19. It drops by one each frame from 110 and is
     * set back to 110 once it reaches -260.
     */
    int creditY = 110;
    /**
     * Current screen: 0 play, 2 main menu, 3 level cleared, 4 moving on to the exit's level, 6
     * level select, 7 stage select, 8 pause, 9 game over, 10 and 12 online login prompts, 11
     * credit summary, 13 loading, 14 submitting score, 15 options, 16 new high score, 17 help
     * overlay, 18 world creation, and 19 end credits. Only 0 and 4 show the play view with no
     * overlay.
     */
    static byte gameState = 0;
    /**
     * State drawn by the last drawScreen call that returned true. drawScreen compares it with 2 to
     * decide when to restart the menu music.
     */
    static byte previousState;
    /**
     * State to continue with after a network request. keyPressed sets 6 while stage data loads and
     * 14 while a score is submitted; nothing in this class reads it back.
     */
    static byte nextState = 0;
    Image arrowsImage = null;
    Image arrowImage = null;
    Image stegHeadImage = null;
    Image heartImage = null;
    Image itemsIconImage = null;
    Image bgImage = null;
    Image contentImage = null;
    Image logoSmallImage = null;
    Image iconsImage = null;
    Image loadingBgImage = null;
    Image loadingBarImage = null;
    Image loadingPtImage = null;
    Image clockImage = null;
    /**
     * Position counter for the loading screen. It only grows, and the marker is drawn at its value
     * modulo 84.
     */
    static int loadingProgress = 0;
    /**
     * Highlighted entry of whichever menu is showing. The key handlers move it with no bounds
     * check. Each menu case in drawScreen then wraps it on the next frame, so -1 becomes the last
     * entry and one past the last becomes 0.
     */
    static byte menuSelection = 0;
    /**
     * Stage chosen in stage select. It is held while that stage's level list is shown and is
     * copied to GameMain.currentStage only when a level is started.
     */
    byte pendingStage = 0;
    Image splashImage = null;
    Image logoImage = null;
    /**
     * While true, paint draws only the splash, and keyPressed and keyReleased ignore every key.
     */
    boolean showingSplash = true;
    /**
     * Start time shared by several timed screens: the three-second splash, the staggered
     * level-cleared score, and the one-second delay before world creation in state 18.
     */
    static long splashStartTime = System.currentTimeMillis();

    /**
     * Loads record 1, where the sound setting and unlockLevel are saved, and record 7, where the
     * L1 credit count is saved. It then sets the camera and follow point from the display size and
     * starts the frame thread last. If anything before that throws, the exception is dropped and
     * no thread starts.
     */
    public GameScreen() {
        try {
            GameMain.instance.loadRecord(1);
            GameMain.instance.loadRecord(7);
            cameraRight = this.getWidth();
            cameraBottom = this.getHeight();
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            this.centerX = this.getWidth() / 2;
            this.centerY = this.getHeight() / 2 + 20;
            new Thread(this).start();
        } catch (Exception exception) {
        }
    }

    /**
     * Called for each repaint that run requests. The splash comes first; after it, non-play states
     * are drawn by drawScreen and return early, so only states 0, 4 and 8 go on to scroll, update
     * and draw the world. In state 8 the world is drawn without updates, and drawScreen then adds
     * the pause menu on top.
     */
    public final void paint(Graphics graphics) {
        if (showingSplash) {
            if (splashImage == null) {
                // The splash image is loaded on first use and dropped once the splash ends, so it
                // takes memory only while it is shown.
                splashImage = GameMain.loadImage("mikoishi");
            }
            if (splashImage != null) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's top-left
                // corner. The same anchor is used throughout.
                graphics.drawImage(splashImage, 0, 0, 20);
                GameMain.drawText(graphics, "WWW.DINOQUEST.EXAMPLE", 32, 176, 4);
                // Measured from splashStartTime, which is set when the class loads and again when
                // the end credits finish. So the splash also appears again after the credits,
                // before the main menu.
                if (System.currentTimeMillis() - splashStartTime > 3000L) {
                    splashImage = null;
                    showingSplash = false;
                    gameState = 2;
                    GameMain.playSound((byte) 8);
                    System.out.println("main");
                }
            }
            return;
        }

        // drawScreen returns false for states 0 and 4, which lets the play view run. For other
        // states it has already drawn a full screen, and paint stops here. State 8 skips this call
        // so its menu can be drawn over the world at the end.
        if (gameState != 8 && drawScreen(graphics)) {
            return;
        }
        // A dead player switches the game to game over, but this frame is still drawn; the next
        // repaint shows state 9.
        if (this.player.dead) {
            gameState = 9;
        }
        // The player's x and y are screen coordinates. Once the player is more than 10 pixels past
        // any edge of the display, setupLevel(false) chooses between blocking the player, killing
        // it, clearing the level or loading the next level.
        if (this.player.x < -10 || this.player.x + this.player.w > this.getWidth() + 10 || this.player.y < -10 || this.player.y + this.player.w > this.getHeight() + 10) {
            this.setupLevel(false);
        }

        // scroll the camera so the player stays near the screen centre
        int scrollStep;
        // Scrolls down while the player is below the dead zone and the map has rows left
        // (mapInfo[1] rows of 16 px). When stuck, the step is the distance moved since the last
        // scroll, so the camera follows exactly: lastScrollY 100 and y 112 give a step of 12.
        // Otherwise the step is a fixed 4 px.
        if (this.player.y > this.centerY - 16 && cameraBottom < this.mapInfo[1] * 16) {
            if (this.player.stuck) {
                scrollStep = this.player.y - this.player.lastScrollY;
            } else {
                scrollStep = 4;
            }

            // The player moves up by the same step the camera moves down, so its position on the
            // map does not change; only the view scrolls.
            this.player.y -= scrollStep;
            cameraY += scrollStep;
            cameraBottom += scrollStep;
            // lastScrollY holds the player's y after this scroll; the next stuck scroll measures
            // from it.
            this.player.lastScrollY = this.player.y;
        }

        // Scrolls up when the player's bottom edge is above centerY and the camera is below the
        // map top: 8 px a frame when stuck, 4 px otherwise. lastScrollY is updated here as well,
        // so a later stuck scroll measures from this position.
        if (this.player.y + this.player.h < this.centerY && cameraY > 0) {
            if (this.player.stuck) {
                scrollStep = 8;
            } else {
                scrollStep = 4;
            }

            this.player.y += scrollStep;
            cameraY -= scrollStep;
            cameraBottom -= scrollStep;
            this.player.lastScrollY = this.player.y;
        }

        // Scrolls left only while moving left (mode 1) or when stuck; 6 px per frame, 4
        // px when stuck.
        if (this.player.x + this.player.w < this.centerX + 16 && (this.player.mode == 1 || this.player.stuck) && cameraX > 0) {
            if (this.player.stuck) {
                scrollStep = 4;
            } else {
                scrollStep = 6;
            }

            this.player.x += scrollStep;
            cameraX -= scrollStep;
            cameraRight -= scrollStep;
            // Clamps at the map's left edge and moves cameraRight by the same amount, so the view
            // width stays screenWidth. The player gives back the part of the step the camera did
            // not take.
            if (cameraX < 0) {
                this.player.x += cameraX;
                cameraRight -= cameraX;
                cameraX = 0;
            }
        }

        // Right-hand limit is the map width in pixels, mapInfo[0] * 16; clamping recomputes
        // cameraX from it and gives the player back the overshoot.
        if (this.player.x + this.player.w > this.centerX - 16 && (this.player.mode == 2 || this.player.stuck) && cameraRight < this.mapInfo[0] * 16) {
            if (this.player.stuck) {
                scrollStep = 4;
            } else {
                scrollStep = 6;
            }

            this.player.x -= scrollStep;
            cameraX += scrollStep;
            cameraRight += scrollStep;
            if (cameraRight > this.mapInfo[0] * 16) {
                this.player.x += cameraRight - this.mapInfo[0] * 16;
                cameraRight = this.mapInfo[0] * 16;
                cameraX = cameraRight - screenWidth;
            }
        }

        // Game logic runs outside pause, in this order: player movement against the map and the
        // current camera, then weapons, then enemies (which get this screen and the player), then
        // pickup collection. An exception from any of them skips the remaining steps for this
        // frame and is dropped.
        if (gameState != 8) {
            try {
                this.player.update(this.tileMap, this.mapInfo, cameraX, cameraY);
                this.weaponController.update(this);
                this.stage.updateStage(this, this.player);
                pickupManager.collectPickups(this.player, this.tileMap, this.mapInfo);
                // Running out of time does not have a state of its own; it is turned into a player
                // with zero health and zero lives.
                if (this.timeLeft <= 0) {
                    this.player.health = 0;
                    this.player.lives = 0;
                }
            } catch (Exception exception) {
            }
        }

        // The whole screen is cleared to the stage colour each frame before the tiles are drawn.
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        int tileCol = 0;
        int tileRow = 0;

        // draw only the 16x16 tiles that overlap the visible camera area
        for (int i = 0; i < this.tileMap.length; ++i) {
            // Visits every tile but draws only those that overlap the camera. With cameraX 40,
            // column 2 (pixels 32 to 48) is drawn, while column 1 (16 to 32) is skipped because
            // its right edge, 32, is not past 40.
            if (tileCol * 16 + 16 > cameraX && tileCol * 16 < cameraRight && tileRow * 16 + 16 > cameraY && tileRow * 16 < cameraBottom) {
                // Map values are one-based. A value of 0 gives -1 and is skipped, and ids of 40 or
                // more, or ids with no image, are skipped as well.
                byte tileId = (byte) (this.tileMap[i] - 1);
                if (this.tileMap[i] - 1 >= 0 && tileId < 40 && this.tileImages[tileId] != null) {
                    graphics.drawImage(this.tileImages[tileId], tileCol * 16 - cameraX, tileRow * 16 - cameraY, 20);
                }
            }

            // tileCol and tileRow track the map position of index i, wrapping to the next row
            // after mapInfo[0] columns.
            ++tileCol;
            if (tileCol >= this.mapInfo[0]) {
                tileCol = 0;
                ++tileRow;
            }
        }

        // helpShown is cleared whenever the player leaves the tile, so the help overlay cannot stay
        // toggled on elsewhere.
        if (this.player.onHelpTile) {
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            if (!this.helpShown) {
                // The prompt is drawn just above and to the left of the player, and only until the
                // overlay is opened.
                GameMain.drawText(graphics, "press 7", this.player.x - 5, this.player.y - 8, 4);
            }
        } else {
            this.helpShown = false;
        }

        // A burrowed player is drawn beneath pickups, enemies and the HUD; otherwise on top of
        // them.
        if (this.player.burrowed) {
            this.player.draw(graphics);
        }

        pickupManager.paint(graphics);
        this.stage.render(graphics);
        this.weaponController.render(graphics, this.player);
        if (!this.player.burrowed) {
            this.player.draw(graphics);
        }

        // The HUD follows, at fixed screen positions. Each icon is loaded on first use and then
        // kept.
        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        if (this.stegHeadImage == null) {
            this.stegHeadImage = GameMain.loadImage("steg_head");
        }

        if (this.stegHeadImage != null) {
            graphics.drawImage(this.stegHeadImage, 2, 4, 20);
        }

        if (this.heartImage == null) {
            this.heartImage = GameMain.loadImage("heart");
        }

        if (this.heartImage != null) {
            graphics.drawImage(this.heartImage, 37, 14, 20);
        }

        if (this.itemsIconImage == null) {
            this.itemsIconImage = GameMain.loadImage("items");
        }

        if (this.itemsIconImage != null) {
            // The clip limits the items sheet to a 14x16 window, so only its top-left frame shows,
            // next to the coin count.
            graphics.setClip(129, 5, 14, 16);
            graphics.drawImage(this.itemsIconImage, 129, 5, 20);
        }

        if (this.clockImage == null) {
            this.clockImage = GameMain.loadImage("clockico");
        }

        if (this.clockImage != null) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(this.clockImage, 80, 189, 20);
        }

        if (this.arrowImage == null) {
            this.arrowImage = GameMain.loadImage("arrow");
        }

        if (this.arrowImage != null) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.drawImage(this.arrowImage, 10, 196, 20);
        }

        graphics.setClip(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(16777215);
        // Health bar: a one-pixel frame with an inner edge in a second colour, a backing
        // maxHealth*10 pixels wide and a fill health*10 pixels wide, both starting at x 40. With
        // maxHealth 10 and health 4, the backing spans x 40 to 139 and the fill x 40 to 79.
        graphics.drawLine(38, 4, 38, 9);
        graphics.drawLine(38 + this.player.maxHealth * 10 + 2, 4, 38 + this.player.maxHealth * 10 + 2, 9);
        graphics.drawLine(39, 3, 38 + this.player.maxHealth * 10 + 1, 3);
        graphics.drawLine(39, 10, 38 + this.player.maxHealth * 10 + 1, 10);
        graphics.setColor(7039594);
        graphics.drawLine(39, 4, 39, 9);
        graphics.drawLine(39, 4, 38 + this.player.maxHealth * 10 + 1, 4);
        graphics.setColor(11908533);
        graphics.fillRect(40, 5, this.player.maxHealth * 10, 5);
        graphics.setColor(16711680);
        graphics.fillRect(40, 5, this.player.health * 10, 5);
        // Lives, coins and remaining seconds are drawn as text next to their icons.
        GameMain.drawText(graphics, "x" + this.player.lives, 52, 14, 1);
        GameMain.drawText(graphics, "x" + this.player.coins, 142, 8, 1);
        GameMain.drawText(graphics, this.timeLeft + " sec", 100, 192, 1);
        // Only in pause does drawScreen run after the world, which puts the pause menu over the
        // frozen scene. Its return value does not matter here, because paint ends either way.
        if (gameState == 8 && drawScreen(graphics)) {
            return;
        }
    }

    /**
     * While the help overlay is on (helpShown), only keys 3, 7 and 1 below are handled. Up and down
     * move through the vertical lists (level select, pause menu); left and right move through the
     * horizontal menus (main, stage select, options). In play they drive the player.
     */
    public final void keyPressed(int keyCode) {
        // Each branch below checks gameState itself, so a key that has no meaning on the current
        // screen is ignored. Arrow and action inputs reach the player only in state 0 and only
        // when a player exists.
        if (!showingSplash) {
            if (!helpShown) {
                if (this.getGameAction(keyCode) == UP) {
                    if (gameState != 6 && gameState != 8) {
                        if (gameState == 0 && player != null) {
                            this.player.setJumpHeld(true);
                        }
                    } else {
                        --menuSelection;
                    }
                }

                if (this.getGameAction(keyCode) == DOWN) {
                    if (gameState != 6 && gameState != 8) {
                        if (gameState == 0 && player != null) {
                            this.player.startBurrow(true);
                        }
                    } else {
                        ++menuSelection;
                    }
                }

                if (this.getGameAction(keyCode) == LEFT) {
                    if (gameState != 2 && gameState != 7 && gameState != 15) {
                        if (gameState == 0 && player != null) {
                            this.player.setLeftHeld(true);
                        }
                    } else {
                        --menuSelection;
                    }
                }

                if (this.getGameAction(keyCode) == RIGHT) {
                    if (gameState != 2 && gameState != 7 && gameState != 15) {
                        if (gameState == 0 && player != null) {
                            this.player.setRightHeld(true);
                        }
                    } else {
                        ++menuSelection;
                    }
                }

                // Key 5 and FIRE act on the current screen. Key -6 further down repeats most of
                // this for stage select, level select, pause, options and the main menu.
                if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
                    if (gameState == 2) {
                        // Main menu entries: 0 opens stage select; 1 opens options with the
                        // current sound setting highlighted (0 on, 1 off); 2 shows an about text,
                        // built from two application properties, in a separate form; 3 quits.
                        if (menuSelection == 0) {
                            gameState = 7;
                            menuSelection = 0;
                        } else if (menuSelection == 1) {
                            if (GameMain.soundOn) {
                                menuSelection = 0;
                            } else {
                                menuSelection = 1;
                            }

                            gameState = 15;
                        } else if (menuSelection == 2) {
                            GameMain.messageTitle = "ABOUT";
                            GameMain.messageText = "Ver: " + GameMain.instance.getAppProperty("MIDlet-Version") + "\n Ch " + GameMain.instance.getAppProperty("Player-Group") + "\n© 2005 Copyright Kestrelsoft. All rights reserved.";
                            GameMain.instance.setScreen(new SignupForm(3));
                        } else if (menuSelection == 3) {
                            GameMain.instance.quitGame();
                        }
                    } else if (gameState == 3) {
                        int newScore;
                        // Same total as the level-cleared screen, plus 10000 when a boss exists.
                        // For example, 3 lives, 5 coins, 2, 1 and 0 kills of enemy types 1 to 3,
                        // 100 s left and no boss give 300+500+200+120+0+2000 = 3120. Only a new
                        // best is stored, and it is saved under record currentStage+2, which is the
                        // record loaded for the stage at level select.
                        if ((newScore = this.player.lives * 100 + this.player.coins * 100 + this.stage.enemy1Kills * 100 + this.stage.enemy2Kills * 120 + this.stage.enemy3Kills * 200 + this.timeLeft * 20 + (this.stage.boss != null ? 10000 : 0)) > GameMain.highScores[selectedLevel]) {
                            GameMain.highScores[selectedLevel] = newScore;
                            GameMain.instance.saveRecord(GameMain.currentStage + 2);
                            // Submits the score (request 17, state 14) only once unlockLevel has
                            // reached the end of this stage. With levelsPerStage 4, stage 0 needs
                            // unlockLevel of at least 4.
                            if (GameMain.unlockLevel >= (GameMain.currentStage + 1) * GameMain.levelsPerStage) {
                                nextState = 14;
                                gameState = 14;
                                NetworkHandler.sendRequest(17);
                            } else {
                                gameState = 4;
                            }
                        } else if (this.stage.boss == null) {
                            gameState = 4;
                        } else {
                            if (GameMain.currentStage < 4) {
                                menuSelection = (byte) (GameMain.currentStage + 1);
                            }

                            if (GameMain.currentStage == 4 && selectedLevel == 3) {
                                gameState = 19;
                                GameMain.playSound((byte) 4);
                            } else {
                                gameState = 7;
                                menuSelection = (byte) (GameMain.currentStage + 1);
                            }
                        }

                        // Whatever path was taken, the enemy, weapon and pickup managers are
                        // released here; setupLevel creates new ones when a level starts.
                        pickupManager = null;
                        this.stage = null;
                        this.weaponController = null;
                        System.gc();
                    } else if (gameState == 15) {
                        // Options: entry 0 turns sound on and entry 1 turns it off. The choice is
                        // saved to record 1, the same record written when unlockLevel grows.
                        if (menuSelection == 0) {
                            GameMain.soundOn = true;
                            GameMain.instance.saveRecord(1);
                        } else {
                            GameMain.soundOn = false;
                            GameMain.instance.saveRecord(1);
                        }

                        gameState = 2;
                        menuSelection = 0;
                    } else if (gameState == 8) {
                        // Pause menu: 0 resumes play; 1 leaves for stage select with the current
                        // stage highlighted and keeps loadedStage, so that stage's data is not
                        // fetched again; 2 quits.
                        if (menuSelection == 0) {
                            gameState = 0;
                        } else if (menuSelection == 1) {
                            gameState = 7;
                            menuSelection = (byte) GameMain.currentStage;
                            GameMain.loadedStage = GameMain.currentStage;
                            this.stage = null;
                            this.weaponController = null;
                            pickupManager = null;
                        } else if (menuSelection == 2) {
                            menuSelection = 0;
                            GameMain.instance.quitGame();
                        }
                    } else if (gameState == 9) {
                        // Game over returns to stage select the same way Exit Level does in the
                        // pause menu.
                        gameState = 7;
                        menuSelection = (byte) GameMain.currentStage;
                        GameMain.loadedStage = GameMain.currentStage;
                        this.stage = null;
                        this.weaponController = null;
                        pickupManager = null;
                    } else if (gameState == 7) {
                        // Picking another stage, or stage 0, drops the loaded level graphics and
                        // player; loadedStage -1 marks that no stage data is cached. Record
                        // pendingStage+2 holds that stage's high scores for the level list.
                        this.pendingStage = menuSelection;
                        if (this.pendingStage != GameMain.currentStage || GameMain.currentStage == 0) {
                            this.releaseResources();
                        }

                        GameMain.instance.loadRecord(this.pendingStage + 2);
                        gameState = 6;
                        menuSelection = 0;
                    } else if (gameState == 6) {
                        // Locked levels ignore the key. Under the L1 billing model a level costs
                        // one credit: with none left, request 80 is sent and nothing else happens;
                        // otherwise the credit is spent and saved to record 7 after the level
                        // loads.
                        if (GameMain.isUnlocked(this.pendingStage, menuSelection)) {
                            if (GameMain.score <= 0 && GameMain.billingModel.startsWith("L1")) {
                                NetworkHandler.sendRequest(80);
                                return;
                            }

                            selectedLevel = menuSelection;
                            GameMain.currentStage = this.pendingStage;
                            // loadedStage names the stage whose data is loaded. Stages above 0
                            // without their data clear the old data and show the loading screen
                            // (state 13) while request 16 fetches it, returning to level select
                            // (nextState 6).
                            if (this.pendingStage != 0 && GameMain.loadedStage != this.pendingStage) {
                                if (this.pendingStage > 0) {
                                    GameMain.enemy3Data = null;
                                    GameMain.weaponData = null;
                                    GameMain.bossData = null;
                                    nextState = 6;
                                    gameState = 13;
                                    NetworkHandler.sendRequest(16);
                                    System.gc();
                                }
                            } else {
                                // Reached for stage 0, or for a stage whose data is already
                                // loaded. loadStage then builds the level and switches to play.
                                GameMain.loadedStage = 0;
                                this.loadStage();
                                if (GameMain.billingModel.startsWith("L1")) {
                                    --GameMain.score;
                                    GameMain.instance.saveRecord(7);
                                }
                            }
                        }
                    } else if (gameState == 16) {
                        // After the new-high-score screen, the final level of stage 4 leads to the
                        // end credits and their sound. Anything else leads to stage select with
                        // the next stage highlighted.
                        if (GameMain.currentStage != 0) {
                            if (GameMain.currentStage == 4 && selectedLevel == 3) {
                                gameState = 19;
                                GameMain.playSound((byte) 4);
                            } else {
                                gameState = 7;
                            }

                            menuSelection = (byte) (GameMain.currentStage + 1);
                        } else {
                            gameState = 7;
                            menuSelection = (byte) (GameMain.currentStage + 1);
                        }
                    } else if (gameState == 19) {
                        gameState = 2;
                        menuSelection = 0;
                    } else if (gameState == 11) {
                        gameState = 0;
                    } else if (gameState != 14 && gameState == 0 && player != null) {
                        this.player.setActionHeld(true);
                    }
                }

                // Key -7 carries out the action labelled at the bottom right of each screen. It
                // goes Back from stage select, also forgetting the current and loaded stage. It
                // goes back from level select and from options, quits from the main menu, and
                // opens the Register form on the online prompts.
                if (keyCode == -7) {
                    if (gameState == 7) {
                        gameState = 2;
                        menuSelection = 0;
                        GameMain.currentStage = 0;
                        GameMain.loadedStage = -1;
                    } else if (gameState == 6) {
                        gameState = 7;
                        menuSelection = 0;
                    } else if (gameState != 10 && gameState != 12) {
                        if (gameState == 15) {
                            gameState = 2;
                            menuSelection = 0;
                        } else if (gameState == 2) {
                            GameMain.instance.quitGame();
                        }
                    } else {
                        GameMain.instance.setScreen(new SignupForm(2));
                    }
                }

                // Key -6 mirrors key 5 in stage select, level select, pause, options and the main
                // menu. It also pauses play from state 0 and opens SignupForm(1) on the online
                // prompts, whose left-hand label reads Login. In any other state it does nothing.
                if (keyCode == -6) {
                    if (gameState == 7) {
                        this.pendingStage = menuSelection;
                        if (this.pendingStage != GameMain.currentStage || GameMain.currentStage == 0) {
                            this.releaseResources();
                        }

                        GameMain.instance.loadRecord(this.pendingStage + 2);
                        gameState = 6;
                        menuSelection = 0;
                    } else if (gameState == 6) {
                        if (GameMain.isUnlocked(this.pendingStage, menuSelection)) {
                            if (GameMain.score <= 0 && GameMain.billingModel.startsWith("L1")) {
                                NetworkHandler.sendRequest(80);
                                return;
                            }

                            selectedLevel = menuSelection;
                            GameMain.currentStage = this.pendingStage;
                            if (this.pendingStage != 0 && GameMain.loadedStage != this.pendingStage) {
                                if (this.pendingStage > 0) {
                                    GameMain.enemy3Data = null;
                                    GameMain.weaponData = null;
                                    GameMain.bossData = null;
                                    nextState = 6;
                                    gameState = 13;
                                    NetworkHandler.sendRequest(16);
                                    System.gc();
                                }
                            } else {
                                GameMain.loadedStage = 0;
                                this.loadStage();
                                if (GameMain.billingModel.startsWith("L1")) {
                                    --GameMain.score;
                                    GameMain.instance.saveRecord(7);
                                }
                            }
                        }
                    } else if (gameState == 0) {
                        // Pausing from play leaves menuSelection as it was, and drawScreen wraps
                        // it into the three pause entries.
                        gameState = 8;
                    } else if (gameState == 8) {
                        if (menuSelection == 0) {
                            gameState = 0;
                        } else if (menuSelection == 1) {
                            gameState = 7;
                            menuSelection = (byte) GameMain.currentStage;
                            GameMain.loadedStage = GameMain.currentStage;
                            this.stage = null;
                            this.weaponController = null;
                            pickupManager = null;
                        } else if (menuSelection == 2) {
                            menuSelection = 0;
                            GameMain.instance.quitGame();
                        }
                    } else if (gameState != 10 && gameState != 12) {
                        if (gameState == 15) {
                            if (menuSelection == 0) {
                                GameMain.soundOn = true;
                                GameMain.instance.saveRecord(1);
                            } else {
                                GameMain.soundOn = false;
                                GameMain.instance.saveRecord(1);
                            }

                            gameState = 2;
                            menuSelection = 0;
                        } else if (gameState == 2) {
                            if (menuSelection == 0) {
                                gameState = 7;
                                menuSelection = 0;
                            } else if (menuSelection == 1) {
                                if (GameMain.soundOn) {
                                    menuSelection = 0;
                                } else {
                                    menuSelection = 1;
                                }

                                gameState = 15;
                            } else if (menuSelection == 2) {
                                GameMain.messageTitle = "ABOUT";
                                GameMain.messageText = "Ver: " + GameMain.instance.getAppProperty("MIDlet-Version") + "\n Ch " + GameMain.instance.getAppProperty("Player-Group") + "\n© 2005 Copyright Kestrelsoft. All rights reserved.";
                                GameMain.instance.setScreen(new SignupForm(3));
                            } else if (menuSelection == 3) {
                                GameMain.instance.quitGame();
                            }
                        }
                    } else {
                        GameMain.instance.setScreen(new SignupForm(1));
                    }
                }
            }

            // Keys 3, 7 and 1 work even with help shown. Key 7 toggles the help overlay (state 17)
            // only while onHelpTile is set.
            if (keyCode == KEY_NUM3 && this.player != null) {
                // Keys 3 and 1 only set player inputs. They need a player but no particular state.
                this.player.setWhipHeld(true);
            }

            // Toggling help switches between play and state 17. Since run counts time only in
            // state 0, the clock stops while help is open.
            if (keyCode == KEY_NUM7 && this.player != null && this.player.onHelpTile) {
                if (!this.helpShown) {
                    this.helpShown = true;
                    gameState = 17;
                } else {
                    this.helpShown = false;
                    gameState = 0;
                }
            }

            if (keyCode == KEY_NUM1 && this.player != null) {
                this.player.setPickupHeld(true);
            }

        }
    }

    /**
     * Releases are handled in every state, so held inputs do not stick after a menu change. Key 5
     * or FIRE clears the action flag, as either sets it.
     */
    protected final void keyReleased(int keyCode) {
        if (!showingSplash) {
            if (this.player != null) {
                if (this.getGameAction(keyCode) == LEFT) {
                    this.player.setLeftHeld(false);
                }

                if (this.getGameAction(keyCode) == RIGHT) {
                    this.player.setRightHeld(false);
                }

                if (this.getGameAction(keyCode) == UP) {
                    this.player.setJumpHeld(false);
                }

                // Releasing DOWN calls startBurrow(false), the counterpart of the
                // startBurrow(true) call made on press.
                if (this.getGameAction(keyCode) == DOWN) {
                    this.player.startBurrow(false);
                }

                if (keyCode == KEY_NUM5 || this.getGameAction(keyCode) == FIRE) {
                    this.player.setActionHeld(false);
                }

                if (keyCode == KEY_NUM1) {
                    this.player.setPickupHeld(false);
                }

            }
        }
    }

    /**
     * Prepares graphics and the player for GameMain.currentStage, then starts its selected level.
     * For stage 0 it reads the bundled tile sheet, resets game data and slices the tiles; for
     * other stages it only drops two enemy images. Shared sprites are loaded once and kept. The
     * player is created only if none exists, so releaseResources must clear it to get a fresh one.
     * On success it enters play; if an exception is thrown, the trace is printed and gameState is
     * left unchanged.
     */
    public final void loadStage() {
        try {
            if (GameMain.currentStage == 0) {
                this.tileSheet = null;
                this.tileImages = null;
                // The old sheet and tiles are dropped and collected before the new sheet is read,
                // so the two are not held in memory at the same time.
                System.gc();
                this.tileSheet = Image.createImage("/bgtile.png");
                GameMain.resetGameData();
            } else {
                GameMain.enemy3Image = null;
                GameMain.enemy45Image = null;
                System.gc();
            }

            if (this.stegImage == null) {
                this.stegImage = Image.createImage("/steg.png");
            }

            if (this.itemsImage == null) {
                this.itemsImage = Image.createImage("/items.png");
            }

            if (this.grappleImage == null) {
                this.grappleImage = Image.createImage("/grapple.png");
            }

            if (hitImage == null) {
                hitImage = Image.createImage("/hit.png");
            }

            // The stun animation is shared through a static field and built once, with a single
            // sequence.
            if (stunEffect == null) {
                stunEffect = new SpriteAnimation(24, 18, Image.createImage("/stuneffect.png"));
                stunEffect.addSequence(0, 2, 3, 300);
            }

            // Tiles are sliced here only for stage 0, after its sheet has been loaded above.
            if (GameMain.currentStage == 0) {
                this.sliceTiles();
            }

            System.gc();
            if (this.player == null) {
                // The new player starts at 0,0; setupLevel moves it to the level's spawn point.
                this.player = new Player2(0, 0, 20, 20, this.stegImage, this.grappleImage);
            }

            // Background fill for each stage; a stage outside 0 to 4 gets 0, which is black.
            switch (GameMain.currentStage) {
                case 0:
                    this.backgroundColor = 6710988;
                    break;
                case 1:
                    this.backgroundColor = 6724095;
                    break;
                case 2:
                    this.backgroundColor = 16737792;
                    break;
                case 3:
                    this.backgroundColor = 4469572;
                    break;
                case 4:
                    this.backgroundColor = 3355392;
                    break;
                default:
                    this.backgroundColor = 0;
            }

            this.setupLevel(true);
            gameState = 0;
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Cuts tileSheet into separate 16x16 images, row by row, so a tile's index is row*tileColumns
     * + col. The array size tileColumns + (tileRows-1)*tileColumns equals tileColumns*tileRows; a
     * 64x48 sheet gives 4 columns, 3 rows and 12 tiles. The integer division leaves out partial
     * tiles at the right and bottom edges. tileSheet must already be loaded, and it is released at
     * the end.
     */
    final void sliceTiles() {
        this.tileColumns = this.tileSheet.getWidth() / 16;
        this.tileRows = this.tileSheet.getHeight() / 16;
        this.tileImages = new Image[this.tileColumns + (this.tileRows - 1) * this.tileColumns];
        int tileIndex = 0;

        for (int row = 0; row < this.tileRows; ++row) {
            for (int col = 0; col < this.tileColumns; ++col) {
                this.tileImages[tileIndex] = Image.createImage(16, 16);
                // Drawing the sheet at minus the tile's offset into a mutable 16x16 image copies
                // just that tile.
                this.tileImages[tileIndex].getGraphics().drawImage(this.tileSheet, -(col * 16), -(row * 16), 20);
                ++tileIndex;
            }
        }

        this.tileSheet = null;
    }

    /**
     * With loadOnly true, it simply starts selectedLevel. With false, paint calls it while the
     * player is off screen: it picks the exit for the edge that was crossed and returns false if
     * there is none. During play (state 0) an exit clears the level and returns true without
     * loading anything; a later call in state 4 loads the exit's level. Starting a level resets
     * the map, timer, player and managers, links the help texts and plays a sound.
     */
    public final boolean setupLevel(boolean loadOnly) {
        int exitTile = -1;
        if (!loadOnly) {
            // Edges are tested in the order left, right, top, bottom, so only one exit is ever
            // used. A blocked side pushes the player 6 pixels back inside; a blocked top does
            // nothing.
            if (this.player.x < 0) {
                if ((exitTile = this.mapInfo[6]) == -1) {
                    this.player.x += 6;
                }
            } else if (this.player.x + this.player.w > screenWidth) {
                if ((exitTile = this.mapInfo[7]) == -1) {
                    this.player.x -= 6;
                }
            } else if (this.player.y < 0) {
                exitTile = this.mapInfo[4];
            } else if (this.player.y + this.player.w > screenHeight) {
                exitTile = this.mapInfo[5];
            }

            // With no exit, falling through the bottom kills the player (health 0, alive false);
            // any other edge just returns false.
            if (exitTile == -1) {
                if (this.player.y + this.player.w > screenHeight) {
                    this.player.health = 0;
                    this.player.alive = false;
                }

                return false;
            }

            // During play, an exit clears the level: it sets state 3, plays the clear sound and
            // restarts the score-screen timer. The current level stays loaded until the player
            // continues.
            if (gameState == 0) {
                gameState = 3;
                GameMain.playSound((byte) 7);
                splashStartTime = System.currentTimeMillis();
                return true;
            }

            // In state 4, reached after the score screen, play resumes and the exit's level number
            // becomes selectedLevel before the loading below. In any other state, such as pause,
            // the level loads without changing gameState.
            if (gameState == 4) {
                gameState = 0;
            }

            selectedLevel = exitTile;
        }

        // Map data comes straight from GameMain's arrays for selectedLevel. The checkpoint and the
        // spawn both start at mapInfo[2], mapInfo[3].
        this.tileMap = GameMain.tileMap[selectedLevel];
        this.mapInfo = GameMain.getLevelInfo(selectedLevel);
        this.timeLeft = 600;
        this.player.checkpointX = this.mapInfo[2];
        this.player.checkpointY = this.mapInfo[3];
        this.player.spawnAt(this.mapInfo[2], this.mapInfo[3], this.mapInfo);
        // Attack, held weapon, animation, burrow, knockback and timers are all reset, so none of
        // them carries over from the previous level.
        this.player.attackState = 0;
        this.player.heldWeapon = 0;
        this.player.animator.setSequence(this.player.idleRightAnim);
        this.player.burrowed = false;
        // With fullHealthBar set, maxHealth is raised to 10 before the refill below; otherwise the
        // player's current maximum is kept.
        if (GameMain.fullHealthBar) {
            this.player.maxHealth = 10;
        }

        this.player.health = this.player.maxHealth;
        // Lives are 99 when extraLives is set, otherwise 3; health always refills to maxHealth.
        if (GameMain.extraLives) {
            this.player.lives = 99;
        } else {
            this.player.lives = 3;
        }

        // Coins restart at 0 for each level, so the score screen counts only this level's coins.
        this.player.coins = 0;
        this.player.dead = false;
        this.player.knockbackDir = 0;
        this.player.jumpTimer = 0;
        this.player.recoilTimer = 0;
        // Creating new managers on every start drops the enemies, weapons and pickups of the
        // previous level. The level-cleared score reads its kill counts from this EnemyManager.
        this.stage = new EnemyManager();
        this.weaponController = new WeaponController();
        pickupManager = new PickupManager();
        // Level 3 of a stage loads a boss. When stage.boss is not null, the stored score gains
        // 10000.
        if (selectedLevel == 3) {
            this.stage.loadBoss();
        }

        // help texts are attached, in order, to the tiles with id 37
        String[] helpLines = GameMain.getHelpText(selectedLevel);
        this.subtitles = null;
        this.subtitleOffsets = null;
        int idx;
        if (helpLines != null) {
            idx = 0;
            int scan;
            // The first pass counts the tile-37 cells so that both arrays can be sized exactly.
            for (scan = 0; scan < this.tileMap.length; ++scan) {
                if (this.tileMap[scan] == 37) {
                    ++idx;
                }
            }

            if (idx <= 0) {
                this.subtitles = null;
                this.subtitleOffsets = null;
            } else {
                this.subtitles = new String[idx];
                this.subtitleOffsets = new int[idx];
                idx = 0;

                for (scan = 0; scan < this.tileMap.length; ++scan) {
                    if (this.tileMap[scan] == 37 && idx < this.subtitles.length) {
                        // Offsets are tileMap indices; the help overlay compares them with
                        // player.getHelpTile(). Tiles at indices 50 and 210 take helpLines[0] and
                        // helpLines[1]. With no tile 37, both arrays stay null.
                        this.subtitleOffsets[idx] = scan;
                        this.subtitles[idx] = helpLines[idx++];
                    }
                }
            }
        }

        // Sound 4 plays on every level start; the same sound accompanies the move to the end
        // credits.
        GameMain.playSound((byte) 4);
        return true;
    }

    /**
     * Frame loop with no exit. Each pass requests a repaint, then sleeps for whatever remains of
     * 100 ms since the pass began, so a pass that took 30 ms sleeps 70.
     */
    public final void run() {
        while (true) {
            long frameStart = System.currentTimeMillis();
            this.repaint();
            long elapsed;
            if ((elapsed = System.currentTimeMillis() - frameStart) < 100L) {
                try {
                    Thread.sleep(100L - elapsed);
                } catch (InterruptedException interruptedException) {
                }
            }

            // Once more than a second has passed, a new second begins and, in play only, one
            // second comes off timeLeft. Pause, help and every menu therefore freeze the clock.
            if (System.currentTimeMillis() - this.secondStartTime > 1000L) {
                this.secondStartTime = System.currentTimeMillis();
                this.fpsCounter = 0;
                if (gameState == 0) {
                    --this.timeLeft;
                }
            } else {
                this.fpsCounter++;
            }
        }
    }

    /**
     * Draws every non-play screen for the current gameState and returns true. For states 0 and 4
     * it returns false, so that paint draws the play view. It clears to black first, except in
     * pause and help, which draw over the world. Menus load their images lazily and wrap
     * menuSelection into range. The state drawn is stored in previousState, except for states 0
     * and 4.
     */
    public final boolean drawScreen(Graphics graphics) {
        if (gameState == 0) {
            logoImage = null;
            return false;
        }

        // The logo is kept only while the main menu is showing.
        if (logoImage != null && gameState != 2) {
            logoImage = null;
        }

        graphics.setColor(0);
        if (gameState != 8 && gameState != 17) {
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        if (!this.musicPending && previousState != 2) {
            this.musicPending = true;
        }

        switch (gameState) {
            case 2: {
                this.gameOverPlayed = false;
                this.levelClearedPlayed = false;
                // While the main menu is showing, every frame releases the level graphics, the map
                // and the player, so the next stage start begins from nothing.
                this.releaseResources();
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (logoImage == null) {
                    logoImage = GameMain.loadImage("logo");
                }

                if (logoImage != null) {
                    graphics.drawImage(logoImage, 10, 44, 20);
                }

                GameMain.drawText(graphics, "Menu Select", 48, 8, 2);
                GameMain.drawText(graphics, "Quit", 145, 200, 4);
                GameMain.drawText(graphics, "SELECT", 10, 200, 4);
                if (menuSelection > 3) {
                    menuSelection = 0;
                } else if (menuSelection < 0) {
                    menuSelection = 3;
                }

                if (menuSelection == 0) {
                    GameMain.drawText(graphics, "start", 65, 167, 1);
                    if (this.arrowsImage == null) {
                        this.arrowsImage = GameMain.loadImage("arrows_ui");
                    }

                    if (this.arrowsImage != null) {
                        // Each entry shows the arrows sheet through two 14x14 clips. At x 43 the
                        // sheet's left end shows; at x 121 the sheet is drawn 13 pixels further
                        // left, so a later part of it appears. The option entry, whose text is
                        // longer, puts the arrows at 29 and 134 instead.
                        graphics.setClip(43, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 43, 166, 20);
                        graphics.setClip(121, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 108, 166, 20);
                    }
                } else if (menuSelection == 1) {
                    GameMain.drawText(graphics, "option", 58, 167, 1);
                    if (this.arrowsImage == null) {
                        this.arrowsImage = GameMain.loadImage("arrows_ui");
                    }

                    if (this.arrowsImage != null) {
                        graphics.setClip(29, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 29, 166, 20);
                        graphics.setClip(134, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 121, 166, 20);
                    }
                } else if (menuSelection == 2) {
                    GameMain.drawText(graphics, "about", 65, 167, 1);
                    if (this.arrowsImage == null) {
                        this.arrowsImage = GameMain.loadImage("arrows_ui");
                    }

                    if (this.arrowsImage != null) {
                        graphics.setClip(43, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 43, 166, 20);
                        graphics.setClip(121, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 108, 166, 20);
                    }
                } else if (menuSelection == 3) {
                    GameMain.drawText(graphics, "quit", 69, 167, 1);
                    if (this.arrowsImage == null) {
                        this.arrowsImage = GameMain.loadImage("arrows_ui");
                    }

                    if (this.arrowsImage != null) {
                        graphics.setClip(43, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 43, 166, 20);
                        graphics.setClip(121, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 108, 166, 20);
                    }
                }

                // The menu music starts once per visit; see musicPending.
                if (this.musicPending) {
                    GameMain.playSound((byte) 8);
                    this.musicPending = false;
                }
                break;
            }
            case 3: {
                // Score screen for a cleared level. Each row appears at its own delay after
                // splashStartTime and adds to totalScore only once it is shown, so the drawn total
                // counts up as rows appear. The drawn total never includes the 10000 boss reward,
                // which keyPressed adds when it stores the score.
                int totalScore = 0;
                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                graphics.setColor(7895152);
                graphics.fillRect(0, 34, screenWidth, 155);
                graphics.setColor(16763904);
                graphics.drawLine(0, 31, screenWidth, 31);
                graphics.drawLine(0, 190, screenWidth, 190);
                graphics.setColor(0);
                graphics.drawLine(0, 32, screenWidth, 32);
                graphics.drawLine(0, 189, screenWidth, 189);
                graphics.setColor(3355443);
                graphics.drawLine(0, 33, screenWidth, 33);
                graphics.drawLine(0, 188, screenWidth, 188);
                // Stage and level numbers are shown one-based.
                GameMain.drawText(graphics, "Stage " + (1 + GameMain.currentStage) + ":" + " Level " + (1 + selectedLevel), 37, 3, 2);
                GameMain.drawText(graphics, "Level Cleared", 30, 15, 1);
                GameMain.drawText(graphics, "PRESS (5) TO CONTINUE", 25, 199, 4);
                if (!this.levelClearedPlayed) {
                    GameMain.playSound((byte) 7);
                    this.levelClearedPlayed = true;
                }

                // score lines appear one after another as time passes
                if (System.currentTimeMillis() - splashStartTime > 2000L) {
                    this.player.animator.setSequence(this.player.runRightAnim);
                    this.player.animator.paint(graphics, 12, 38, 20, 20);
                    GameMain.drawText(graphics, this.player.lives + " x " + 100, 46, 45, 4);
                    int bonus = this.player.lives * 100;
                    totalScore = 0 + bonus;
                    GameMain.drawText(graphics, "= " + bonus, 123, 45, 4);
                }

                if (System.currentTimeMillis() - splashStartTime > 3000L) {
                    // Frame 0 of the pickup manager's item sheet is the icon for the coins row.
                    pickupManager.itemSheet.paintFrame(graphics, 12, 61, 16, 16, 0);
                    GameMain.drawText(graphics, this.player.coins + " x " + 100, 46, 68, 4);
                    int bonus = this.player.coins * 100;
                    totalScore += bonus;
                    GameMain.drawText(graphics, "= " + bonus, 123, 68, 4);
                }

                Enemy type1Enemy = null;
                Enemy type2Enemy = null;
                Enemy type3Enemy = null;
                // The last enemy of each type in the list supplies that row's sprite. A type with
                // no enemy in the level gets no row, and its kills are not counted in the drawn
                // total.
                if (this.stage.enemies != null) {
                    for (int idx = 0; idx < this.stage.enemies.length; ++idx) {
                        if (this.stage.enemies[idx].enemyType == 1) {
                            type1Enemy = this.stage.enemies[idx];
                        } else if (this.stage.enemies[idx].enemyType == 2) {
                            type2Enemy = this.stage.enemies[idx];
                        } else if (this.stage.enemies[idx].enemyType == 3) {
                            type3Enemy = this.stage.enemies[idx];
                        }
                    }
                }

                // rowY and extraDelay chain the rows: each enemy row that is shown moves the next
                // one 23 pixels down and 1 s later. With all three types present, their rows
                // appear at 4, 5 and 6 s at y 91, 114 and 137. The time row follows at 7 s at y
                // 160, and the boss panel at 9 s, because the time row adds 2 s.
                int rowY = 91;
                long extraDelay = 0L;
                if (type1Enemy != null && System.currentTimeMillis() - splashStartTime > 4000L) {
                    type1Enemy.sprite.setSequence(this.stage.enemy1Right);
                    type1Enemy.sprite.paint(graphics, 12, 84, 20, 20);
                    int enemy1Bonus = this.stage.enemy1Kills * 100;
                    GameMain.drawText(graphics, this.stage.enemy1Kills + " x " + 100, 46, 91, 4);
                    totalScore += enemy1Bonus;
                    GameMain.drawText(graphics, "= " + enemy1Bonus, 123, 91, 4);
                    rowY += 23;
                    extraDelay = 1000L;
                }

                if (type2Enemy != null && System.currentTimeMillis() - splashStartTime > 4000L + extraDelay) {
                    type2Enemy.sprite.setSequence(this.stage.enemy2ShootRight);
                    type2Enemy.sprite.paint(graphics, 12, rowY - 7, 16, 16);
                    int enemy2Bonus = this.stage.enemy2Kills * 120;
                    GameMain.drawText(graphics, this.stage.enemy2Kills + " x " + 120, 46, rowY, 4);
                    totalScore += enemy2Bonus;
                    GameMain.drawText(graphics, "= " + enemy2Bonus, 123, rowY, 4);
                    rowY += 23;
                    extraDelay += 1000L;
                }

                if (type3Enemy != null && System.currentTimeMillis() - splashStartTime > 4000L + extraDelay) {
                    type3Enemy.sprite.setSequence(this.stage.enemy3LaunchRight);
                    type3Enemy.sprite.paint(graphics, 12, rowY - 7, 20, 20);
                    int enemy3Bonus = this.stage.enemy3Kills * 200;
                    GameMain.drawText(graphics, this.stage.enemy3Kills + " x " + 200, 46, rowY, 4);
                    totalScore += enemy3Bonus;
                    GameMain.drawText(graphics, "= " + enemy3Bonus, 123, rowY, 4);
                    rowY += 23;
                    extraDelay += 1000L;
                }

                if (this.clockImage == null) {
                    this.clockImage = GameMain.loadImage("clockico");
                }

                // The time bonus is 20 points per second left, so 100 s gives 2000.
                if (this.clockImage != null && System.currentTimeMillis() - splashStartTime > 4000L + extraDelay) {
                    graphics.drawImage(this.clockImage, 12, rowY - 7, 20);
                    int timeBonus = this.timeLeft * 20;
                    GameMain.drawText(graphics, this.timeLeft + " sec x 20", 46, rowY, 4);
                    totalScore += timeBonus;
                    GameMain.drawText(graphics, "= " + timeBonus, 123, rowY, 4);
                    extraDelay += 2000L;
                }

                graphics.setColor(16777215);
                graphics.drawLine(36, 171, 147, 171);
                graphics.drawLine(36, 183, 147, 183);
                graphics.drawLine(35, 172, 35, 182);
                graphics.drawLine(148, 172, 148, 182);
                graphics.setColor(0);
                graphics.drawLine(36, 184, 147, 184);
                graphics.drawLine(35, 183, 35, 183);
                graphics.drawLine(148, 183, 148, 183);
                GameMain.drawText(graphics, "TOTAL SCORE :" + totalScore, 38, 174, 3);
                // The boss panel covers the middle of the screen once every other row has been
                // shown.
                if (this.stage.boss != null && System.currentTimeMillis() - splashStartTime > 4000L + extraDelay) {
                    int bossReward = 10000;
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.setColor(3355443);
                    graphics.fillRect(0, 56, screenWidth, 84);
                    graphics.setColor(16763904);
                    graphics.drawLine(0, 55, screenWidth, 55);
                    graphics.drawLine(0, 140, screenWidth, 140);
                    graphics.setColor(0);
                    graphics.drawLine(0, 54, screenWidth, 54);
                    graphics.drawLine(0, 141, screenWidth, 141);
                    this.stage.boss.sprite.paint(graphics, 75, 69, this.stage.boss.w, this.stage.boss.h);
                    GameMain.drawText(graphics, "boss killed " + bossReward, 10, 75 + this.stage.boss.h, 1);
                }

                // Clearing the highest unlocked level, counted over all stages as
                // currentStage*levelsPerStage+selectedLevel, unlocks the next one. This runs once,
                // because after the increment the two no longer match.
                if (GameMain.currentStage * GameMain.levelsPerStage + selectedLevel == GameMain.unlockLevel) {
                    GameMain.unlockLevel++;
                    GameMain.instance.saveRecord(1);
                }
                break;
            }
            case 6: {
                splashImage = null;
                logoImage = null;
                if (menuSelection > 3) {
                    menuSelection = 0;
                } else if (menuSelection < 0) {
                    menuSelection = 3;
                }

                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (this.contentImage == null) {
                    this.contentImage = GameMain.loadImage("ui_content");
                }

                if (this.contentImage != null) {
                    graphics.drawImage(this.contentImage, 0, 21, 20);
                }

                if (this.logoSmallImage == null) {
                    this.logoSmallImage = GameMain.loadImage("logo_s");
                }

                if (this.logoSmallImage != null) {
                    graphics.drawImage(this.logoSmallImage, 111, 137, 20);
                }

                GameMain.drawText(graphics, "Level Select", 48, 8, 2);
                GameMain.drawText(graphics, "Please select a Level:", 24, 43, 3);
                GameMain.drawText(graphics, "Back", 145, 200, 4);
                GameMain.drawText(graphics, "SELECT", 10, 200, 4);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16777215);
                // The highlight bar sits 15 pixels lower for each entry below y 55, lining up with
                // the level rows drawn below it.
                graphics.fillRect(26, 55 + menuSelection * 15, 123, 9);
                graphics.setColor(26163);
                graphics.drawRect(25, 54 + menuSelection * 15, 124, 10);

                for (byte slot = 0; slot < 4; ++slot) {
                    // Locked levels show (LOCKED) instead of a score. The scores come from
                    // GameMain.highScores, filled by loadRecord(pendingStage + 2) when the stage
                    // was chosen.
                    if (GameMain.isUnlocked(this.pendingStage, slot)) {
                        GameMain.drawText(graphics, "s" + (this.pendingStage + 1) + "-Lvl " + (slot + 1) + " : " + GameMain.highScores[slot], 28, 56 + slot * 15, 4);
                    } else {
                        GameMain.drawText(graphics, "s" + (this.pendingStage + 1) + "-Lvl " + (slot + 1) + " : (LOCKED)", 28, 56 + slot * 15, 4);
                    }
                }

                GameMain.drawText(graphics, "BACK", 145, 200, 4);
                GameMain.drawText(graphics, "SELECT", 10, 200, 4);
                // The remaining credit is shown only under the L1 billing model, where each level
                // start spends one.
                if (GameMain.billingModel.startsWith("L1")) {
                    GameMain.drawText(graphics, "credit:", 10, 171, 3);
                    GameMain.drawText(graphics, Integer.toString(GameMain.score), 20, 180, 4);
                }
                break;
            }
            case 7: {
                // Stage select releases the level managers on every frame it is shown.
                this.stage = null;
                this.weaponController = null;
                pickupManager = null;
                // Five stages, numbered 0 to 4.
                if (menuSelection > 4) {
                    menuSelection = 0;
                } else if (menuSelection < 0) {
                    menuSelection = 4;
                }

                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (this.contentImage == null) {
                    this.contentImage = GameMain.loadImage("ui_content");
                }

                if (this.contentImage != null) {
                    graphics.drawImage(this.contentImage, 0, 21, 20);
                }

                if (this.logoSmallImage == null) {
                    this.logoSmallImage = GameMain.loadImage("logo_s");
                }

                if (this.logoSmallImage != null) {
                    graphics.drawImage(this.logoSmallImage, 111, 137, 20);
                }

                GameMain.drawText(graphics, "Stage Select", 48, 8, 2);
                GameMain.drawText(graphics, "Please select a stage:", 24, 43, 3);
                GameMain.drawText(graphics, "Back", 145, 200, 4);
                GameMain.drawText(graphics, "SELECT", 10, 200, 4);
                if (this.iconsImage == null) {
                    this.iconsImage = GameMain.loadImage("icons");
                }

                if (this.iconsImage != null) {
                    for (byte slot = 0; slot < 5; ++slot) {
                        // The 22x22 slots sit 25 pixels apart. For an unlocked stage, the icons
                        // sheet is shifted so that frame slot+1, in a row of 22-pixel frames,
                        // falls inside the slot; a locked stage shows frame 0. For slot 2, the
                        // clip is at x 76 and the sheet at 26 - 66 + 50 = 10, so sheet pixels 66
                        // to 87 (frame 3) show.
                        graphics.setClip(26 + slot * 25, 56, 22, 22);
                        if (GameMain.isUnlocked(slot, (byte) 0)) {
                            graphics.drawImage(this.iconsImage, 26 - 22 * (slot + 1) + slot * 25, 56, 20);
                        } else {
                            graphics.drawImage(this.iconsImage, 26 + slot * 25, 56, 20);
                        }
                    }
                }

                if (GameMain.isUnlocked(menuSelection, (byte) 0)) {
                    switch (menuSelection) {
                        case 0:
                            GameMain.drawText(graphics, "Stage 1: Ice Valley\nThe beginning of \nSteg's quest. The \ngateway to the land \nof the Apes' and the \nstart of Steg's \nperilous journey.", 24, 86, 4);
                            break;
                        case 1:
                            GameMain.drawText(graphics, "Stage 2: \nNesting Grounds\nThe Apes breed \ndinosaurs for use \nin their armies. Don\u2019t \nlet lush greenery fool \nyou, there\u2019s a monkey \nin that bush.", 24, 86, 4);
                            break;
                        case 2:
                            GameMain.drawText(graphics, "Stage 3: Volcano falls\nThese peaks form a \ngiant wall of violent \nrock and lava that \nprotect the land of \nthe Apes\u2019 from \nintruders.", 24, 86, 4);
                            break;
                        case 3:
                            GameMain.drawText(graphics, "Stage 4: Deep Caverns\nA catacomb of caves \nleads to the hidden \njungle where the Apes\u2019 \nreside.", 24, 86, 4);
                            break;
                        case 4:
                            GameMain.drawText(graphics, "Stage 5: Jungle Swamp\nThe land of the \nApes\u2019 and the seat \nof power of their \nleader the witch \ndoctor Sha\u2019 Ape.", 24, 86, 4);
                            break;
                        default:
                    }

                    // The high score is read from record menuSelection+2, the same record level
                    // select loads for that stage. It is centred near x 129 by moving left 3.5
                    // pixels per extra digit; 1234 gives 129 - (21 >> 1) = 119.
                    int highScore = GameMain.instance.getHighScore(menuSelection + 2);
                    GameMain.drawText(graphics, "Hi Score:", 110, 171, 3);
                    GameMain.drawText(graphics, Integer.toString(highScore), 129 - (7 * (Integer.toString(highScore).length() - 1) >> 1), 180, 4);
                } else {
                    GameMain.drawText(graphics, "Stage " + (menuSelection + 1) + ": (Locked)", 24, 86, 4);
                    GameMain.drawText(graphics, "(Locked)", 110, 171, 3);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16763904);
                // A selection frame around the current stage icon, 25 pixels per slot.
                graphics.drawRect(25 + menuSelection * 25, 55, 23, 23);
                GameMain.drawText(graphics, "BACK", 145, 200, 4);
                GameMain.drawText(graphics, "SELECT", 10, 200, 4);
                if (GameMain.billingModel.startsWith("L1")) {
                    GameMain.drawText(graphics, "credit: ", 10, 171, 3);
                    GameMain.drawText(graphics, Integer.toString(GameMain.score), 20, 180, 4);
                }
                break;
            }
            case 8: {
                if (menuSelection > 2) {
                    menuSelection = 0;
                } else if (menuSelection < 0) {
                    menuSelection = 2;
                }

                if (this.arrowsImage == null) {
                    this.arrowsImage = GameMain.loadImage("arrows_ui");
                }

                if (this.arrowsImage != null) {
                    // The pause arrows sit on the highlighted row, 17 pixels per entry from y 76,
                    // beside Resume, Exit Level and Quit Game.
                    graphics.setClip(48, 76 + menuSelection * 17, 13, 13);
                    graphics.drawImage(this.arrowsImage, 48, 76 + menuSelection * 17, 20);
                    graphics.setClip(134, 76 + menuSelection * 17, 13, 13);
                    graphics.drawImage(this.arrowsImage, 121, 76 + menuSelection * 17, 20);
                }

                GameMain.drawText(graphics, "Resume", 73, 76, 2);
                GameMain.drawText(graphics, "Exit Level", 62, 93, 2);
                GameMain.drawText(graphics, "Quit Game", 65, 110, 2);
                break;
            }
            case 9: {
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(7895152);
                graphics.fillRect(0, 34, screenWidth, 155);
                graphics.setColor(16763904);
                graphics.drawLine(0, 31, screenWidth, 31);
                graphics.drawLine(0, 190, screenWidth, 190);
                graphics.setColor(0);
                graphics.drawLine(0, 32, screenWidth, 32);
                graphics.drawLine(0, 189, screenWidth, 189);
                graphics.setColor(3355443);
                graphics.drawLine(0, 33, screenWidth, 33);
                graphics.drawLine(0, 188, screenWidth, 188);
                // Game over draws player.deathImage, so the player must still exist at this point.
                graphics.drawImage(this.player.deathImage, 75, 89, 20);
                GameMain.drawText(graphics, "GAME OVER", 45, 9, 1);
                GameMain.drawText(graphics, "try harder next time,", 25, 125, 4);
                GameMain.drawText(graphics, "the fate of mankind lies", 14, 131, 4);
                GameMain.drawText(graphics, "in your hand, STEG!", 32, 139, 4);
                GameMain.drawText(graphics, "PRESS (5) TO CONTINUE", 17, 199, 4);
                // The level managers are released while the game-over screen shows; the player is
                // kept for the image above.
                this.stage = null;
                this.weaponController = null;
                pickupManager = null;
                if (!this.gameOverPlayed) {
                    this.gameOverPlayed = true;
                    GameMain.playSound((byte) 10);
                }
                break;
            }
            case 10:
            case 12: {
                String message;
                // State 12 reports a failed login; state 10 asks the user to register or log in.
                if (gameState == 12) {
                    message = "Authentication Error\nPlease try again";
                } else {
                    message = "Please REGISTER for \nan online account to \nplay action packed \nStages and submit \nyour hi scores to \nwww.dinoquest.example \nRegistration is FREE! \nExisting users, please \nLOGIN with your \nusername and password";
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (this.contentImage == null) {
                    this.contentImage = GameMain.loadImage("ui_content");
                }

                if (this.contentImage != null) {
                    graphics.drawImage(this.contentImage, 0, 21, 20);
                }

                GameMain.drawText(graphics, "Play Online", 52, 9, 2);
                GameMain.drawText(graphics, "Login / Register", 39, 43, 3);
                GameMain.drawText(graphics, message, 30, 60, 4);
                GameMain.drawText(graphics, "Register", 110, 199, 4);
                GameMain.drawText(graphics, "Login", 10, 199, 4);
                break;
            }
            case 11: {
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                GameMain.drawText(graphics, "Credit available:" + GameMain.creditAvailable, 30, 80, 4);
                // The deduction shown is GameMain.score minus creditAvailable; a score of 7 with
                // creditAvailable 10 shows -3.
                GameMain.drawText(graphics, "Token deduction : " + (GameMain.score - GameMain.creditAvailable), 30, 95, 4);
                GameMain.drawText(graphics, "Current credit : " + GameMain.score, 30, 110, 4);
                GameMain.drawText(graphics, "PRESS (5) TO CONTINUE", 25, 199, 4);
                break;
            }
            case 13: {
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (this.loadingBgImage == null) {
                    this.loadingBgImage = GameMain.loadImage("loadingbg");
                }

                if (this.loadingBgImage != null) {
                    graphics.drawImage(this.loadingBgImage, 16, 62, 20);
                }

                if (this.loadingBarImage == null) {
                    this.loadingBarImage = GameMain.loadImage("loadingbar");
                }

                if (this.loadingBarImage != null) {
                    graphics.drawImage(this.loadingBarImage, 41, 103, 20);
                }

                if (this.loadingPtImage == null) {
                    this.loadingPtImage = GameMain.loadImage("loadingpt");
                }

                if (this.loadingPtImage != null) {
                    // The loading marker moves 2 pixels a frame along an 84-pixel track starting
                    // at x 43. At loadingProgress 90 it is at 43 + 6 = 49.
                    graphics.drawImage(this.loadingPtImage, 43 + loadingProgress % 84, 104, 20);
                    loadingProgress += 2;
                }

                // A player left from an earlier level is animated here; with no player, the
                // top-left 20x20 corner of the player sheet is shown instead.
                if (this.player != null) {
                    this.player.animator.setSequence(this.player.attackWindupAnim);
                    this.player.animator.paint(graphics, 82, 81, 20, 20);
                } else {
                    if (this.stegImage == null) {
                        this.stegImage = GameMain.loadImage("steg");
                    }

                    if (this.stegImage != null) {
                        graphics.setClip(82, 81, 20, 20);
                        graphics.drawImage(this.stegImage, 82, 81, 20);
                    }
                }

                GameMain.drawText(graphics, "loading...", 61, 134, 1);
                break;
            }
            case 14: {
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                GameMain.drawText(graphics, "submitting score", 40, 100, 4);
                break;
            }
            case 15: {
                if (menuSelection > 1) {
                    menuSelection = 0;
                } else if (menuSelection < 0) {
                    menuSelection = 1;
                }

                graphics.setColor(16777215);
                graphics.drawRect(10, 33 + menuSelection * 10, 108, 8);
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (logoImage == null) {
                    logoImage = GameMain.loadImage("logo");
                }

                if (logoImage != null) {
                    graphics.drawImage(logoImage, 10, 44, 20);
                }

                GameMain.drawText(graphics, "Options", 62, 8, 2);
                GameMain.drawText(graphics, "Back", 145, 200, 4);
                GameMain.drawText(graphics, "SELECT", 10, 200, 4);
                if (menuSelection == 0) {
                    GameMain.drawText(graphics, "Sound On", 50, 167, 1);
                    if (this.arrowsImage == null) {
                        this.arrowsImage = GameMain.loadImage("arrows_ui");
                    }

                    if (this.arrowsImage != null) {
                        graphics.setClip(30, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 30, 166, 20);
                        graphics.setClip(133, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 119, 166, 20);
                    }
                } else if (menuSelection == 1) {
                    GameMain.drawText(graphics, "Sound Off", 46, 167, 1);
                    if (this.arrowsImage == null) {
                        this.arrowsImage = GameMain.loadImage("arrows_ui");
                    }

                    if (this.arrowsImage != null) {
                        graphics.setClip(30, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 30, 166, 20);
                        graphics.setClip(133, 166, 14, 14);
                        graphics.drawImage(this.arrowsImage, 119, 166, 20);
                    }
                }
                break;
            }
            case 16: {
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(7895152);
                graphics.fillRect(0, 34, screenWidth, 155);
                graphics.setColor(16763904);
                graphics.drawLine(0, 31, screenWidth, 31);
                graphics.drawLine(0, 190, screenWidth, 190);
                graphics.setColor(0);
                graphics.drawLine(0, 32, screenWidth, 32);
                graphics.drawLine(0, 189, screenWidth, 189);
                graphics.setColor(3355443);
                graphics.drawLine(0, 33, screenWidth, 33);
                graphics.drawLine(0, 188, screenWidth, 188);
                GameMain.drawText(graphics, "CONGRATULATIONS", 35, 2, 2);
                GameMain.drawText(graphics, "You have a new high score", 15, 42, 3);
                GameMain.drawText(graphics, "(STAGE " + (GameMain.currentStage + 1) + ")", 60, 19, 4);
                GameMain.drawText(graphics, "STAGE RANK", 60, 86, 4);
                String stageRankText = String.valueOf(GameMain.stageRank);
                String overallRankText = String.valueOf(GameMain.overallRank);
                graphics.setColor(13158);
                // Rank boxes are centred near x 89, 13 pixels wide per digit. Rank 42 gives a box
                // from x 76 that is 27 pixels wide, with its text starting at 88 - 9 = 79.
                graphics.fillRoundRect(89 - stageRankText.length() * 13 / 2, 98, stageRankText.length() * 13 + 1, 20, 3, 3);
                graphics.setColor(16777215);
                graphics.drawRoundRect(89 - stageRankText.length() * 13 / 2, 98, stageRankText.length() * 13, 19, 3, 3);
                graphics.setColor(3171771);
                graphics.drawRoundRect(90 - stageRankText.length() * 13 / 2, 99, stageRankText.length() * 13 - 2, 17, 3, 3);
                GameMain.drawText(graphics, stageRankText, 88 - stageRankText.length() * 9 / 2, 102, 1);
                GameMain.drawText(graphics, "OVERALL RANK", 55, 122, 4);
                graphics.setColor(13158);
                graphics.fillRoundRect(89 - overallRankText.length() * 13 / 2, 134, overallRankText.length() * 13 + 1, 20, 3, 3);
                graphics.setColor(16777215);
                graphics.drawRoundRect(89 - overallRankText.length() * 13 / 2, 134, overallRankText.length() * 13, 19, 3, 3);
                graphics.setColor(3171771);
                graphics.drawRoundRect(90 - overallRankText.length() * 13 / 2, 135, overallRankText.length() * 13 - 2, 17, 3, 3);
                GameMain.drawText(graphics, overallRankText, 88 - overallRankText.length() * 9 / 2, 138, 1);
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(16763904);
                GameMain.drawText(graphics, "PERSONAL BEST SCORE:", 34, 160, 4);
                String bestScoreText = String.valueOf(GameMain.bestScore);
                // The best score is centred near x 100 at 11 pixels per character.
                GameMain.drawText(graphics, bestScoreText, 100 - bestScoreText.length() * 11 / 2, 173, 2);
                GameMain.drawText(graphics, "PRESS (5) TO CONTINUE", 25, 199, 4);
                this.player.animator.setSequence(this.player.runRightAnim);
                this.player.animator.paint(graphics, 80, 58, 20, 20);
                break;
            }
            case 17: {
                // show the help text attached to the tile the player stands on
                if (this.subtitles != null) {
                    for (int i = 0; i < this.subtitles.length; i++) {
                        // Shows the text whose tile index matches the help tile the player
                        // reports; with no match, nothing is drawn. While the overlay is open, the
                        // world is neither updated nor redrawn.
                        if (this.player.getHelpTile() == this.subtitleOffsets[i]) {
                            String text = this.subtitles[i];
                            graphics.setColor(0, 0, 255);
                            graphics.drawRect(20, 49, 136, 99);
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(21, 50, 135, 98);
                            graphics.setColor(24, 186, 36);
                            GameMain.drawText(graphics, text, 30, 56, 4);
                        }
                    }
                }
                break;
            }
            case 18: {
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                if (this.player != null) {
                    this.player.animator.setSequence(this.player.attackWindupAnim);
                    this.player.animator.paint(graphics, 82, 90, 20, 20);
                }

                GameMain.drawText(graphics, "Creating World...", 40, 74, 4);
                // World creation waits 1 s after splashStartTime, then calls loadStage, which
                // switches to play. worldCreated prevents a second call on later frames.
                if (System.currentTimeMillis() - splashStartTime > 1000L && !this.worldCreated) {
                    this.worldCreated = true;
                    this.loadStage();
                }
                break;
            }
            case 19: {
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.setColor(7895152);
                graphics.fillRect(0, 34, screenWidth, 155);
                // The credits scroll up one pixel per frame from 110. After reaching -260, about
                // 370 frames later, the splash is re-armed and leads back to the main menu.
                if (this.creditY > -260) {
                    GameMain.drawText(graphics, "Game completed~!\nThank you for playing\nKestrelsoft Game - Steg!\nCredits:\n\nExecutive Producer:\nOscar\n\nMarketing Director:\nNora Blake\nFelix\n\nProduction Director:\nVictor\n\nFront End Midlet Developer:\nDaniel\nMarcus\nPeter\nSimon\n\nBackend Server Developer:\nAdrian\nHugo\nLeon\n\nArt & Design:\nMartin\nJulianBoy\nEdgar\nRufus\n\nGame & Level Designer:\nTobias\nJulian\nMarcus\nOscar\nVictor\n\nTester:\nCarl Moss\nTobias\n\nSpecial Thanks To:\nIrene,Goose,RT", 10, --this.creditY, 4);
                } else {
                    splashStartTime = System.currentTimeMillis();
                    gameState = 2;
                    menuSelection = 0;
                    this.showingSplash = true;
                    this.creditY = 110;
                }

                // redraw the header and footer bands over the scrolling credits
                graphics.setClip(0, 0, 176, 100);
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                graphics.setColor(7895152);
                graphics.fillRect(0, 34, screenWidth, 155);
                graphics.setColor(16763904);
                graphics.drawLine(0, 31, screenWidth, 31);
                graphics.setColor(0);
                graphics.drawLine(0, 32, screenWidth, 32);
                graphics.setColor(3355443);
                graphics.drawLine(0, 33, screenWidth, 33);
                // The two clipped redraws repaint the background and bands above y 100 and from y
                // 180 down, so the credits text shows only in the band between them.
                graphics.setClip(0, 180, 176, 208);
                if (this.bgImage == null) {
                    this.bgImage = GameMain.loadImage("bg_ui");
                }

                if (this.bgImage != null) {
                    graphics.drawImage(this.bgImage, 0, 0, 20);
                }

                graphics.setColor(7895152);
                graphics.fillRect(0, 34, screenWidth, 155);
                graphics.setColor(16763904);
                graphics.drawLine(0, 190, screenWidth, 190);
                graphics.setColor(0);
                graphics.drawLine(0, 189, screenWidth, 189);
                graphics.setColor(3355443);
                graphics.drawLine(0, 188, screenWidth, 188);
                GameMain.drawText(graphics, "Congratulations", 20, 8, 1);
                GameMain.drawText(graphics, "Thank you for playing", 14, 42, 2);
                GameMain.drawText(graphics, "Credits", 67, 88, 3);
                GameMain.drawText(graphics, "PRESS (5) TO CONTINUE", 25, 199, 4);
                if (this.player != null) {
                    this.player.animator.setSequence(this.player.attackWindupAnim);
                    this.player.animator.paint(graphics, 78, 60, 20, 20);
                    break;
                }

                if (this.stegImage == null) {
                    this.stegImage = GameMain.loadImage("steg");
                }

                if (this.stegImage != null) {
                    graphics.setClip(78, 60, 20, 20);
                    graphics.drawImage(this.stegImage, 78, 60, 20);
                }
                break;
            }
            default:
                break;
        }

        // State 4 falls through the switch and returns false, so paint draws the play view and
        // calls setupLevel to load the next level; previousState is not updated for it.
        if (gameState == 4) {
            return false;
        } else {
            previousState = gameState;
            return true;
        }
    }

    /**
     * Drops level graphics, map, player and level objects so the memory can be reclaimed; the next
     * loadStage creates a new player. A stage's data goes with its graphics, so loadedStage -1 has
     * it fetched again.
     */
    private void releaseResources() {
        GameMain.loadedStage = -1;
        GameMain.bulletImage = null;
        GameMain.weaponItemImage = null;
        GameMain.enemy3Image = null;
        GameMain.enemy45Image = null;
        this.tileImages = null;
        // With the player set to null, the play view must not be reached until loadStage builds a
        // new player.
        this.player = null;
        this.tileMap = null;
        this.stage = null;
        this.weaponController = null;
        pickupManager = null;
    }

    /**
     * Runs when the canvas leaves the display. During play it opens the pause menu with Resume
     * highlighted, so play does not go on unseen; in any other state it does nothing.
     */
    protected final void hideNotify() {
        if (gameState == 0) {
            menuSelection = 0;
            gameState = 8;
        }

    }
}
