/*
 * Draws every screen of the game on a 240x320 full-screen canvas and runs the frame loop that
 * drives the GameScreen engine. The constructor builds the engine and starts a thread whose run
 * method calls engine.update, asks for a repaint, waits until that paint is done, and sleeps out
 * the rest of engine.frameDelay. paint stores its Graphics in the static graphics field and hands
 * the frame to engine.renderScreen. Every drawing method here draws through that stored Graphics,
 * so they work only while a paint is in progress. Sprites come from per-sheet image, clip, frame
 * and animation tables and use y-up positions that drawSpriteList turns into screen rows. Key
 * events and show/hide notifications are passed on to the engine.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and Runnable at once: the same object receives paint and key callbacks and is also the
 * body of the frame thread started in the constructor.
 */
public final class GameView extends FullCanvas implements Runnable {
   static int artifactToEquip = 0;
   /**
    * Artifact index bound to each of the two quick slots; -1 marks an empty slot, and drawHud,
    * drawArtifactPanel and drawUpgradePanel compare list entries against these values.
    */
   static byte[] slotBinding;
   /**
    * Per-slot flag that, together with GameDataTables.bitMask for the bound artifact, decides
    * whether drawArtifactPanel shows that slot's icon; 1 means shown.
    */
   static byte[] slotReady;
   /**
    * Flash timers in flag/counter pairs: 0-1 first artifact slot, 2-3 second slot, 4-5 quick HP
    * item, 6-7 quick MP item. Setting a flag to 1 starts a white flash that drawHud runs until the
    * counter reaches 20.
    */
   static short[] slotTimers;
   /**
    * Frame ids in sprite sheet 28 for the second icon column of the item, buy and sell lists,
    * indexed by item id; weapon entries use the same array at their entry plus 18.
    */
   private short[] iconIds;
   private Image arrowImage;
   public GameScreen engine;
   private GameMIDlet midlet;
   /**
    * Volatile, so a write from another thread is seen by the loop in run without delay.
    */
   public volatile boolean paused;
   /**
    * Graphics of the paint in progress; set at the start of paint and used by every static helper,
    * so those helpers must not be called outside a paint.
    */
   static Graphics graphics;
   int[] engineTimers;
   /**
    * Radius of the inner pulsing ring around the map's player marker; grows by 2 each map frame
    * and wraps from above 20 back to 2.
    */
   private int ringRadius;
   /**
    * Pixel width per character used by updateScroll to estimate how long a description string is
    * (width times length).
    */
   int charWidth;
   int lineHeight;
   public Font[] fonts;
   boolean exiting;
   /**
    * Shared blink counter; the HUD advances it and shows its overlays on even values.
    */
   private int blink;
   private String text;
   /**
    * Entry 0 is how far the description has scrolled left in pixels, entry 1 its estimated width;
    * the panels add 2 to entry 0 each frame and reset it once the text has left its box.
    */
   private int[] scrollOffset;
   /**
    * Set by updateScroll to a start value of 30 and a total height of lines times 24 when a status
    * page has more lines than fit.
    */
   private int[] scrollTotal;
   private static int[][] arrowRegions;
   /**
    * Nine 72x20 strips stacked vertically in one image, region n starting at y = 20n.
    */
   static int[][] nameRegions;
   /**
    * Six 49x13 strips stacked vertically, region n starting at y = 13n.
    */
   static int[][] shopItemRegions;
   static Image shopSelectedImage;
   static Image shopItemImage;
   static Image nameImage;

   static {
      // Slot 0 starts bound to artifact 0 and slot 1 to artifact 8, and both slots start ready.
      slotBinding = new byte[]{0, 8};
      slotReady = new byte[]{1, 1};
      slotTimers = new short[10];
      // Left and right halves of the settings arrow image, each 8x9, cut out by drawClippedImage.
      arrowRegions = new int[][]{{0, 0, 8, 9}, {8, 0, 8, 9}};
      nameRegions = new int[][]{{0, 0, 72, 20}, {0, 20, 72, 20}, {0, 40, 72, 20}, {0, 60, 72, 20}, {0, 80, 72, 20}, {0, 100, 72, 20}, {0, 120, 72, 20}, {0, 140, 72, 20}, {0, 160, 72, 20}};
      shopItemRegions = new int[][]{{0, 0, 49, 13}, {0, 13, 49, 13}, {0, 26, 49, 13}, {0, 39, 49, 13}, {0, 52, 49, 13}, {0, 65, 49, 13}};
      shopSelectedImage = null;
      shopItemImage = null;
      nameImage = null;
   }

   public GameView(GameMIDlet midlet) {
      this.iconIds = new short[]{164, 203, 162, 145, 141, 143, 140, 142, 139, 133, 133, 133, 133, 134, 135, 136, 137, 159, 153, 154, 155, 156, 157, 158, 133, 133, 133, 133, 133};
      this.arrowImage = null;
      this.charWidth = 72;
      this.scrollOffset = new int[2];
      this.scrollTotal = new int[2];
      this.ringRadius = 3;
      this.fonts = GameUtils.fonts;
      this.exiting = false;
      this.blink = 0;
      this.text = "";
      this.midlet = midlet;
      // The engine is built before the thread starts because run calls engine.update on its very
      // first pass.
      this.engine = new GameScreen(this);
      // The loop begins here, so its first frames can run before charWidth and lineHeight below
      // have been measured from the font.
      new Thread(this).start();
      this.charWidth = GameUtils.characterWidth(this.fonts[0]);
      this.lineHeight = this.fonts[0].getHeight();
   }

   public static void init() {
   }

   public final void run() {
      try {
         // When paused, the inner loop is skipped and the outer loop keeps checking exiting, so
         // clearing paused is all that resuming needs.
         while (!this.exiting) {
            while (!this.paused) {
               long start = System.currentTimeMillis();
               this.engine.update();
               this.repaint();
               // serviceRepaints blocks until paint has run, so the update, the render and the
               // sleep of one frame never overlap.
               this.serviceRepaints();
               long now;
               // Sleeps only for what remains of the frame budget; e.g. with frameDelay 80 and 30
               // ms spent it sleeps 50 ms, and a frame that ran over gets no sleep at all.
               if ((now = System.currentTimeMillis()) - start < this.engine.frameDelay) {
                  try {
                     Thread.sleep(this.engine.frameDelay - (now - start));
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }

         // Once exiting is set the loop ends and the MIDlet is destroyed and the platform
         // notified, from the loop thread itself.
         this.midlet.destroyApp(true);
         this.midlet.notifyDestroyed();
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public final void paint(Graphics g) {
      // Stored statically so that the static helpers below draw on this frame's Graphics.
      graphics = g;
      if (g != null) {
         // Clip reset to the full screen so a small clip left by the previous frame cannot cut off
         // the new one.
         graphics.setClip(0, 0, 240, 320);
         this.engine.renderScreen();
      }

   }

   /**
    * Outlines the fixed 240x76 area at the bottom of the screen, clipping to that area first.
    */
   public static void drawBottomFrame(int x, int y, int width, int height, int color) {
      graphics.setClip(0, 244, 240, 76);
      graphics.setColor(16646090);
      graphics.drawRect(0, 244, 239, 75);
   }

   public static void fillRectColor(int x, int y, int width, int height, int color) {
      // The clip is one pixel wider and taller than the fill so the clip never trims the
      // rectangle.
      graphics.setClip(x, y, width + 1, height + 1);
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
   }

   /**
    * Looks up the actor's current animation step and draws its frame clipped to the play field,
    * rows 30 to 289.
    */
   public final void drawActorState(ActorState actor, Image[][] images, short[][][] clips, short[][][][] frames, short[][][][] animations, int camX, int camY) {
      boolean highlight = false;
      // Sprite set 37 is the one drawn with the highlight flag set.
      if (actor.spriteSet == 37) {
         highlight = true;
      }

      // dead creatures in the 1..25 range are not drawn
      if (actor.spriteSet > 0 && actor.spriteSet < 26 && !((Actor) actor).alive) {
         return;
      }

      int kind = actor.spriteSet;
      int frame = actor.animFrame;
      byte action = actor.animIds[0];
      if (animations[kind][action].length >= 0) {
         try {
            // Each animation step holds the frame id at entry 1; kind picks the sprite set, action
            // the animation and animFrame the step.
            short frameId = animations[kind][action][frame][1];
            drawSpriteList(images[kind], frames[kind][frameId], actor.posX, actor.posY, clips[kind], actor.facing, camX, camY, 0, 30, 240, 260, highlight);
         } catch (Exception ex) {
            // A bad index in the tables is printed and the actor is simply not drawn this frame.
            ex.printStackTrace();
         }
      }

   }

   /**
    * Each part row holds a clip index, x offset, y offset and transform code; each clip row holds
    * the image index at 0 and width and height at 3 and 4, with entries 1 to 4 passed on to
    * GameUtils.drawTile. Positions are y-up: a part's screen top is clipY + clipHeight - (y -
    * offsetY - camY), so y = 320 with clipY 0 and clipHeight 320 puts offset 0 on the top row.
    */
   public static void drawSpriteList(Image[] images, short[][] parts, int x, int y, short[][] clips, byte flip, int camX, int camY, int clipX, int clipY, int clipWidth, int clipHeight, boolean highlight) {
      try {
         // Only the vertical band is clipped; the clip always spans the full 240-pixel width.
         graphics.setClip(0, clipY, 240, clipHeight);

         for (int part = 0; part < parts.length; ++part) {
            int transform;
            // Flip value 2 mirrors the sprite: each part's transform is mapped through
            // GameUtils.mirroredTransforms and its x position is reflected below.
            if (flip == 2) {
               transform = GameUtils.mirroredTransforms[parts[part][3]];
            } else {
               transform = parts[part][3];
            }

            short width;
            short height;
            // For transform codes other than 0, 2, 4 and 6 the bounding box takes the clip's
            // height as width and its width as height.
            if (transform != 0 && transform != 2 && transform != 4 && transform != 6) {
               width = clips[parts[part][0]][4];
               height = clips[parts[part][0]][3];
            } else {
               width = clips[parts[part][0]][3];
               height = clips[parts[part][0]][4];
            }

            int drawX;
            if (flip == 2) {
               // Reflects the part about x: with x 100, offset 10 and width 20 the part spans
               // 110-130 unflipped and 70-90 flipped.
               drawX = x - (parts[part][1] + width) - camX;
            } else {
               drawX = x + parts[part][1] - camX;
            }

            int drawY = clipHeight - (y - parts[part][2] - camY) + clipY;
            // Parts wholly outside the band are skipped before any image call.
            if (GameUtils.rectsIntersect(drawX, drawY, width, height, 0, clipY, 240, clipHeight)) {
               GameUtils.drawTile(graphics, images[clips[parts[part][0]][0]], drawX, drawY, transform, clips[parts[part][0]][1], clips[parts[part][0]][2], clips[parts[part][0]][3], clips[parts[part][0]][4]);
            }
         }
      } catch (Exception ex) {
         // Any failure, such as a bad table index, is printed and the parts after it in this list
         // are not drawn.
         ex.printStackTrace();
      }
   }

   /**
    * tiles holds triples of cell x, cell y and a packed value whose high bits are the clip index
    * and low three bits the transform; a negative packed value marks an empty cell. Cells are 20
    * pixels square and rows count upward from the bottom of the play field.
    */
   public static void drawTileLayer(short[] tiles, Image[] images, int camX, int camY, short[][] clips) {
      if (tiles.length == 0) {
         return;
      }

      // Maps the tile format's transform codes to the codes drawTile takes: all stay the same
      // except 5 and 7, which trade places.
      int[] transforms = new int[]{0, 1, 2, 3, 4, 7, 6, 5};
      graphics.setClip(0, 30, 240, 260);

      for (int index = 0; index < tiles.length; index += 3) {
         if (tiles[index + 2] >= 0) {
            // e.g. packed 45 gives clip 5 and transform 5, which is drawn with code 7.
            int clip = tiles[index + 2] >> 3;
            int transform;
            short width;
            short height;
            if ((transform = tiles[index + 2] & 7) != 0 && transform != 2 && transform != 4 && transform != 6) {
               width = clips[clip][4];
               height = clips[clip][3];
            } else {
               width = clips[clip][3];
               height = clips[clip][4];
            }

            int drawX = tiles[index] * 20 - camX;
            // Y-up placement: cell y 0, camY 0 and a 20-pixel tile give drawY = 260 - 20 + 30 =
            // 270, so the tile sits on the field's bottom rows 270-289.
            int drawY = 260 - (tiles[index + 1] * 20 - camY + height) + 30;
            if (GameUtils.rectsIntersect(drawX, drawY, width, height, 0, 30, 240, 260)) {
               GameUtils.drawTile(graphics, images[clips[clip][0]], drawX, drawY, transforms[transform], clips[clip][1], clips[clip][2], clips[clip][3], clips[clip][4]);
            }
         }
      }

   }

   /**
    * The fill starts 60 pixels into the centred frame image and is at most 95 wide; e.g. 3 of 6
    * gives 47 pixels. total must be non-zero, and the image is drawn after the fill so it lies on
    * top of it.
    */
   public static void drawProgressBar(Image[][] images, int progress, int total) {
      int left = (240 - images[34][0].getWidth()) / 2;
      graphics.setColor(14540253);
      graphics.fillRect(left + 60, 240, progress * 95 / total, 14);
      graphics.drawImage(images[34][0], left, 230, 20);
   }

   public static void drawTopImage(Image image, int x, int y) {
      // Anchor 20 is top plus left, so the image's corner lands on the play field's top-left point
      // (0, 30).
      graphics.drawImage(image, 0, 30, 20);
   }

   /**
    * Draws status bars, numbers, quick slots and enemy health over the top and bottom 30-pixel
    * bands; sprite frame 120 goes under the bars and frame 93 over them, with the digits drawn
    * last.
    */
   public final void drawHud(Image[][] images, SceneState state, short battleMode, short[][][] clips, short[][][][] frames) {
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.fonts[0]);
      fillRectColor(0, 0, 240, 30, 3355443);
      fillRectColor(0, 290, 240, 30, 3355443);
      drawSpriteList(images[27], frames[27][120], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      // Max HP and max MP are each the sum of entries 1 and 3 of the stat array; drawBar scales
      // the bar against that sum.
      drawBar(49, 6, 87, 7, state.hpStats[0], state.hpStats[1] + state.hpStats[3], 16711680, 15349274);
      drawBar(66, 18, 71, 7, state.mpStats[0], state.mpStats[1] + state.mpStats[3], 65280, 46591);
      // blink the health bar when below half
      if (state.hpStats[0] < state.hpStats[1] + state.hpStats[3] >> 1) {
         // The counter goes 1, 0, 1, 0 on successive frames, so the white overlay shows every
         // other frame.
         this.blink = ++this.blink <= 1 ? this.blink : 0;
         if (this.blink % 2 == 0) {
            fillRectColor(49, 6, 87 * state.hpStats[0] / (state.hpStats[1] + state.hpStats[3]), 7, 16777215);
         }
      }

      if (this.engine.invincibleTimer > 0) {
         // Advances the same counter as the low-HP blink, so when both apply it moves twice in one
         // frame.
         this.blink = ++this.blink <= 1 ? this.blink : 0;
         if (this.blink % 2 == 0) {
            fillRectColor(49, 6, 87, 7, 15613952);
         } else {
            fillRectColor(49, 6, 87, 7, 16777215);
         }
      }

      // shortRegisters[6] drives an MP flash: the white overlay shows while it is positive and
      // even.
      if (this.engine.shortRegisters[6] > 0 && this.engine.shortRegisters[6] % 2 == 0) {
         fillRectColor(66, 18, 71 * state.mpStats[0] / (state.mpStats[1] + state.mpStats[3]), 7, 16777215);
      }

      drawSpriteList(images[27], frames[27][93], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      // Digits use base frame 22 on sheet 27, and align 1 puts each number's last digit at the
      // given x.
      this.drawDigits(images, 22, state.hpStats[0], 165, 5, 7, 1, clips, frames, 1);
      this.drawDigits(images, 22, state.hpStats[1] + state.hpStats[3], 205, 5, 7, 1, clips, frames, 1);
      this.drawDigits(images, 22, state.mpStats[0], 165, 18, 7, 1, clips, frames, 1);
      this.drawDigits(images, 22, state.mpStats[1] + state.mpStats[3], 205, 18, 7, 1, clips, frames, 1);
      this.drawDigits(images, 22, state.moneyStats[0], 190, 43, 7, 0, clips, frames, 1);
      graphics.setColor(16711680);
      // Experience bar along the bottom edge, full at 113 pixels when expStats[0] equals
      // expStats[1].
      drawBar(63, 315, 113, 3, state.expStats[0], state.expStats[1], 44544, 44544);
      this.drawDigits(images, 22, state.levelStats[0], 45, 19, 7, 0, clips, frames, 1);
      // A slot bound to -1 draws neither its icon nor its key hint; the icon frame is reached
      // through indexSequence and iconFrames[0].
      if (slotBinding[0] != -1) {
         drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][this.engine.indexSequence[slotBinding[0]]]], 67, 320, clips[28], (byte)1, 0, 0, 0, 295, 240, 320, false);
         drawSpriteList(images[27], frames[27][29], 75, 320, clips[27], (byte)1, 0, 0, 0, 305, 240, 320, false);
         // Each frame with the flag set bumps the counter and whitens the slot on even counts;
         // when the counter is already 20 the pair resets first, leaving the flag 0 and the
         // counter 1.
         if (slotTimers[0] == 1) {
            if (slotTimers[1] == 20) {
               slotTimers[0] = 0;
               slotTimers[1] = 0;
            }

            slotTimers[1]++;
            if (slotTimers[1] % 2 == 0) {
               fillRectColor(68, 296, 15, 15, 16777215);
            }
         }
      }

      if (slotBinding[1] != -1) {
         drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][this.engine.indexSequence[slotBinding[1]]]], 89, 320, clips[28], (byte)1, 0, 0, 0, 297, 240, 320, false);
         drawSpriteList(images[27], frames[27][31], 96, 320, clips[27], (byte)1, 0, 0, 0, 305, 240, 320, false);
         if (slotTimers[2] == 1) {
            if (slotTimers[3] == 20) {
               slotTimers[2] = 0;
               slotTimers[3] = 0;
            }

            slotTimers[3]++;
            if (slotTimers[3] % 2 == 0) {
               fillRectColor(88, 297, 15, 15, 16777215);
            }
         }
      }

      int hpItem = this.engine.getQuickHpItem();
      int mpItem = this.engine.getQuickMpItem();
      // The form icon comes from the player's last direction through GameScreen.heroFormIcon.
      int formIcon = GameScreen.heroFormIcon(this.engine.player.lastDir);
      drawSpriteList(images[28], frames[28][formIcon], 113, 320, clips[28], (byte)1, 0, 0, 0, 289, 240, 320, false);
      // The quick HP item icon is drawn only for a non-negative item id; its flash uses timers 4
      // and 5.
      if (hpItem != -1 && hpItem >= 0) {
         drawSpriteList(images[28], frames[28][this.engine.itemIconIds[hpItem]], 134, 320, clips[28], (byte)1, 0, 0, 0, 297, 240, 320, false);
         if (slotTimers[4] == 1) {
            if (slotTimers[5] == 20) {
               slotTimers[4] = 0;
               slotTimers[5] = 0;
            }

            slotTimers[5]++;
            if (slotTimers[5] % 2 == 0) {
               fillRectColor(136, 299, 15, 15, 16777215);
            }
         }
      }

      // The quick MP item is drawn only for a non-negative item id; its flash uses timers 6 and 7.
      if (mpItem != -2 && mpItem >= 0) {
         drawSpriteList(images[28], frames[28][this.engine.itemIconIds[mpItem]], 156, 320, clips[28], (byte)1, 0, 0, 0, 295, 240, 320, false);
         if (slotTimers[6] == 1) {
            if (slotTimers[7] == 20) {
               slotTimers[6] = 0;
               slotTimers[7] = 0;
            }

            slotTimers[7]++;
            if (slotTimers[7] % 2 == 0) {
               fillRectColor(158, 297, 15, 15, 16777215);
            }
         }
      }

      // Icon frames in sheet 28, indexed directly by an enemy's sprite set.
      short[] bossIcons = new short[]{205, 212, 210, 217, 211, 220, 225, 219, 213, 222, 216, 216, 223, 215, 221, 214, 215, 221, 218, 224};
      if (battleMode >= 0 && this.engine.bossFightTicks > 0) {
         int ticks = this.engine.bossFightTicks;
         int[] time = new int[3];
         // Each tick counts as 80 ms: e.g. 1500 ticks give 120 s, shown as 2 minutes 0 seconds;
         // only minutes and seconds appear in the text.
         int seconds = ticks * 80 / 1000;
         time[0] = seconds / 3600;
         time[1] = (seconds - time[0] * 3600) / 60;
         time[2] = seconds - time[0] * 3600 - time[1] * 60;
         this.drawText("战斗计时:" + time[1] + "分" + time[2] + "秒", 20, 36, 20, 16580608, this.fonts[0]);
      }

      // In battle mode the first monster, while it has health, gets a full-width bar if its sprite
      // set is 13 to 21, and the method returns here either way.
      if (battleMode >= 0 && this.engine.monsters != null && this.engine.monsters.length > 0 && this.engine.monsters[0].hpStats[0] > 0) {
         if (this.engine.monsters[0].spriteSet >= 13 && this.engine.monsters[0].spriteSet <= 21) {
            drawSpriteList(images[28], frames[28][bossIcons[this.engine.monsters[0].spriteSet]], 10, 320, clips[28], (byte)1, 0, 0, 0, 260, 240, 320, false);
            fillRectColor(8, 277, 224, 4, 3355443);
            fillRectColor(8, 277, 224, 4, 16777215);
            this.drawDigits(images, 22, this.engine.monsters[0].hpStats[0], 120, 264, 7, 1, clips, frames, 1);
            // The boss bar is scaled against hpStats[1] alone, without the bonus entry the
            // player's bars add.
            drawBar(8, 277, 224, 4, this.engine.monsters[0].hpStats[0], this.engine.monsters[0].hpStats[1], 52480, 52480);
         }

         return;
      }

      byte weakest;
      // Outside battle, the living monster with the lowest health percentage is shown if its
      // sprite set is 1 to 17.
      if (battleMode < 0 && this.engine.monsters != null && this.engine.monsters.length > 0 && (weakest = findLowestHealth(this.engine.monsters)) >= 0 && this.engine.monsters[weakest].spriteSet > 0 && this.engine.monsters[weakest].spriteSet <= 17) {
         int offset = 0;
         // With engine.offsetY 0 the enemy bar and icon are raised by 22 pixels.
         if (this.engine.offsetY == 0) {
            offset = 22;
         }

         drawSpriteList(images[28], frames[28][bossIcons[this.engine.monsters[weakest].spriteSet]], 10, 320, clips[28], (byte)1, 0, 0, 0, 255 - offset, 240, 320, false);
         fillRectColor(8, 273 - offset, 96, 4, 3355443);
         fillRectColor(8, 273 - offset, 96, 4, 13421772);
         drawBar(8, 273 - offset, 96, 4, this.engine.monsters[weakest].hpStats[0], this.engine.monsters[weakest].hpStats[1], 978944, 978944);
      }

   }

   /**
    * Scans for the alive actor with the smallest hp * 100 / max, starting from 100 and using <=,
    * so ties go to the later index; e.g. 30 of 120 gives 25. Returns -1 when the array is null or
    * empty, when no alive actor is at or under 100 percent, or when any step throws, such as a
    * zero max.
    */
   private static byte findLowestHealth(Actor[] actors) {
      byte lowest = 100;
      byte found = -1;

      try {
         if (actors != null && actors.length != 0) {
            for (int index = 0; index < actors.length; ++index) {
               byte percent;
               if ((percent = (byte)(actors[index].hpStats[0] * 100 / actors[index].hpStats[1])) <= lowest && actors[index].alive) {
                  lowest = percent;
                  found = (byte)index;
               }
            }

            return found;
         }

         return -1;
      } catch (Exception ex) {
         return -1;
      }
   }

   /**
    * Draws value one digit sprite per decimal place, using frame baseFrame + digit on sheet 28
    * when sheet is 0 and on sheet 27 otherwise. The digit count comes from GameUtils.digitCount
    * and each digit is cut out with a modulus and a division by GameUtils.powerOfTen.
    */
   private void drawDigits(Image[][] images, int baseFrame, int value, int x, int y, int spacing, int align, short[][][] clips, short[][][][] frames, int sheet) {
      int sheetIndex = 27;
      if (sheet == 0) {
         sheetIndex = 28;
      }

      int count = GameUtils.digitCount(value);
      int startX = x;
      // align 0 puts the first digit at x, 1 the last digit at x, 2 centres the run; e.g. 3
      // digits, spacing 7, align 1 and x 165 place them at 151, 158 and 165.
      switch (align) {
      case 0:
         startX = x;
         break;
      case 1:
         startX = x - (count - 1) * spacing;
         break;
      case 2:
         startX = x - (count - 1) * spacing / 2;
         break;
      default:
         break;
      }

      for (int index = 0; index < count; ++index) {
         int digit = value % GameUtils.powerOfTen(count + 1 - index) / GameUtils.powerOfTen(count - index);
         // y is a screen row, so it is turned into the y-up coordinate drawSpriteList expects by
         // subtracting it from 320.
         drawSpriteList(images[sheetIndex], frames[sheetIndex][baseFrame + digit], startX + index * spacing, 320 - y, clips[sheetIndex], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

   }

   /**
    * Fills width * value / max in color, then a band one pixel lower, two pixels shorter but at
    * least 2 tall, in innerColor; e.g. width 87, value 50, max 120 gives 36 pixels. max must be
    * non-zero.
    */
   private static void drawBar(int x, int y, int width, int height, int value, int max, int color, int innerColor) {
      fillRectColor(x, y, width * value / max, height, color);
      fillRectColor(x, y + 1, width * value / max, height - 2 < 2 ? 2 : height - 2, innerColor);
   }

   public final void drawCommandPanel(Image[][] images, ActorState actor, byte[] selection, short[][][] clips, short[][][][] frames) {
      drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      // While commandPanelIntroTicks is below 8 the intro sprite replaces the selection highlight,
      // and each such frame advances the counter.
      if (this.engine.commandPanelIntroTicks < 8) {
         this.engine.drawSprite(actor.gridLinks[15], 0, 0);
         ++this.engine.commandPanelIntroTicks;
      } else {
         // Highlight frames run consecutively from 136, one per menu entry, picked by
         // selection[0].
         drawSpriteList(images[27], frames[27][136 + selection[0]], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

      this.engine.drawSprite(actor.gridLinks[16], 0, 0);
      drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
   }

   /**
    * Sets color and font and resets the clip to the full screen before drawing, so the text is
    * never cut by a clip an earlier sprite left behind.
    */
   public static void drawText(String str, int x, int y, int anchor, int color, Font font) {
      setTextStyle(color, font);
      graphics.drawString(str, x, y, anchor);
   }

   public static void setTextStyle(int color, Font font) {
      graphics.setColor(color);
      graphics.setFont(font);
      graphics.setClip(0, 0, 240, 320);
   }

   /**
    * cursor[0][0] is the selected weapon's index in weapons and cursor[0][2] the first visible row
    * once the list scrolls; equipped runs parallel to weapons.
    */
   public final void drawWeaponPanel(Image[][] images, byte state, byte result, ActorState actor, byte[][] table, byte[] weapons, byte[][] cursor, short[][][] clips, short[][][][] frames, byte[] equipped) {
      this.engine.drawSprite(actor.gridLinks[16], 0, 0);
      drawSpriteList(images[27], frames[27][2], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      byte selected = weapons[cursor[0][0]];
      int length = weapons.length;
      this.drawProgressMarker(images, cursor[0][0], weapons.length, clips, frames, 109, 172);
      // Up to three weapons are drawn directly; longer lists show a three-row window starting at
      // cursor[0][2].
      if (length < 4) {
         for (int row = 0; row < length; ++row) {
            if (row == cursor[0][0]) {
               // Rows are 22 pixels apart from screen row 110, turned into y-up positions by
               // subtracting from 320.
               drawSpriteList(images[27], frames[27][21], 0, 320 - (110 + row * 22) + 2, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            }

            drawSpriteList(images[28], frames[28][weapons[row] + 15], 61, 320 - (110 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[28], frames[28][weapons[row] + 153], 97, 320 - (110 + row * 22) - 16, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            // Frame 204 marks an equipped weapon and frame 201 one that is not.
            if (equipped[row] == 1) {
               drawSpriteList(images[28], frames[28][204], 160, 320, clips[28], (byte)1, 0, 0, 0, row * 22 + 112, 240, 320, false);
            } else {
               drawSpriteList(images[28], frames[28][201], 160, 320, clips[28], (byte)1, 0, 0, 0, row * 22 + 112, 240, 320, false);
            }
         }
      } else {
         // The window also stops at the end of the list, so a short last page draws fewer rows.
         for (int row = 0; row < 3 && cursor[0][2] + row <= weapons.length - 1; ++row) {
            if (cursor[0][2] + row == cursor[0][2]) {
               drawSpriteList(images[27], frames[27][21], 0, 320 - (110 + row * 22), clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            }

            drawSpriteList(images[28], frames[28][weapons[cursor[0][2] + row] + 15], 63, 320 - (110 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[28], frames[28][weapons[cursor[0][2] + row] + 153], 88, 320 - (110 + row * 22) - 16, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            if (equipped[cursor[0][2] + row] == 1) {
               drawSpriteList(images[28], frames[28][204], 162, 320, clips[28], (byte)1, 0, 0, 0, row * 22 + 112, 240, 320, false);
            } else {
               drawSpriteList(images[28], frames[28][201], 162, 320, clips[28], (byte)1, 0, 0, 0, row * 22 + 112, 240, 320, false);
            }
         }
      }

      this.engine.drawSprite(actor.gridLinks[1], 0, 0);
      this.engine.drawSprite(actor.gridLinks[17], 82, -38);
      // The attack value and the description (from gameTexts[1][0][2]) belong to the selected
      // weapon, not to a visible row.
      this.drawText("攻击力:" + this.engine.weaponAttack[selected], 25, 200, 20, 16646090, this.fonts[0]);
      drawWrappedText(graphics, this.engine.gameTexts[1][0][2][selected], 16646090, 25, 220, 23, 190, this.fonts[0]);
      drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      // State 3 overlays the result popup: result 0 reports a successful equip, 1 that the weapon
      // is already equipped.
      if (state == 3) {
         drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         switch (result) {
         case 0:
            drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.drawText("装备成功", 120, 142, 17, 16646090, this.fonts[0]);
            drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            return;
         case 1:
            drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.drawText("已装备", 120, 142, 17, 16646090, this.fonts[0]);
            drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Draws the item list window, the count column and the selected item's description, plus the
    * confirmation popup for state 2 and the result popup for state 3.
    */
   public final void drawItemPanel(Image[][] images, byte state, ActorState actor, byte[] items, byte[][] cursor, int[] counts, String[][] texts, short[][][] clips, short[][][][] frames) {
      this.engine.drawSprite(actor.gridLinks[16], 0, 0);
      drawSpriteList(images[27], frames[27][3], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][21], 0, 320 - (110 + 22 * cursor[0][1]) + 2, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      this.engine.drawSprite(actor.gridLinks[0], 0, 0);
      this.engine.drawSprite(actor.gridLinks[17], 124, -38);
      this.drawText("数量", 169, 83, 17, 16646090, this.fonts[0]);

      // Three rows from cursor[0][2]; counts are right-aligned digits from frame 122 on sheet 28.
      for (int row = 0; row < 3 && row < items.length; ++row) {
         drawSpriteList(images[28], frames[28][this.engine.itemIconIds[items[cursor[0][2] + row]]], 63, 320 - (110 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[28], frames[28][this.iconIds[items[cursor[0][2] + row]]], 88, 320 - (108 + row * 22) - 16, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawDigits(images, 122, counts[items[cursor[0][2] + row]], 168, 116 + row * 22, 4, 1, clips, frames, 0);
      }

      this.drawProgressMarker(images, cursor[0][0], items.length, clips, frames, 109, 172);
      drawWrappedText(graphics, texts[5][items[cursor[0][0]]], 16646090, 25, 197, 26, 190, this.fonts[0]);
      // Items 12 to 17 get the extra frame 15 drawn over the panel.
      if (items[cursor[0][0]] >= 12 && items[cursor[0][0]] <= 17) {
         drawSpriteList(images[27], frames[27][15], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

      // State 2 shows the selected item with a prompt asking to confirm its use.
      if (state == 2) {
         drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[28], frames[28][this.engine.itemIconIds[items[cursor[0][0]]]], 67, 174, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawText(texts[4][items[cursor[0][0]]], 120, 144, 17, 16646090, this.fonts[0]);
         this.drawText("确定使用?", 120, 170, 17, 16646090, this.fonts[0]);
         drawSpriteList(images[27], frames[27][15], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

      if (state == 3) {
         drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         // engine.subState 0 reports the effect (full restore, or the new HP or MP over its max);
         // 1 reports why nothing happened: the stat was already full, or item 17 cannot be used in
         // this scene.
         if (this.engine.subState == 0) {
            switch (items[cursor[0][0]]) {
            case 2:
               this.drawText("生命值回复至满状态", 120, 140, 17, 16646090, this.fonts[0]);
               this.drawText("灵力值回复至满状态", 120, 160, 17, 16646090, this.fonts[0]);
               break;
            case 12:
            case 13:
            case 14:
               this.drawText("生命回复至", 120, 142, 17, 16646090, this.fonts[0]);
               this.drawText(this.engine.player.hpStats[0] + "/" + (this.engine.player.hpStats[1] + this.engine.player.hpStats[3]), 120, 170, 17, 16646090, this.fonts[0]);
               break;
            case 15:
               this.drawText("灵力回复至", 120, 142, 17, 16646090, this.fonts[0]);
               this.drawText(this.engine.player.mpStats[0] + "/" + (this.engine.player.mpStats[1] + this.engine.player.mpStats[3]), 120, 170, 17, 16646090, this.fonts[0]);
               break;
            case 16:
               this.drawText("灵力回复至满状态", 120, 144, 17, 16646090, this.fonts[0]);
               break;
            default:
               break;
            }
         } else if (this.engine.subState == 1) {
            switch (items[cursor[0][0]]) {
            case 2:
               this.drawText("生命值已满", 120, 140, 17, 16646090, this.fonts[0]);
               this.drawText("灵力值已满", 120, 160, 17, 16646090, this.fonts[0]);
               break;
            case 12:
            case 13:
            case 14:
               this.drawText("生命值已满", 120, 144, 17, 16646090, this.fonts[0]);
               break;
            case 15:
               this.drawText("灵力值已满", 120, 144, 17, 16646090, this.fonts[0]);
               break;
            case 17:
               this.drawText("当前场景", 120, 145, 17, 16646090, this.fonts[0]);
               this.drawText("无法使用", 120, 170, 17, 16646090, this.fonts[0]);
               break;
            default:
               break;
            }
         }

         drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

   }

   /**
    * Lists artifacts (list holds artifact ids, with owned[id][0] == 1 for owned ones), shows the
    * two slot icons, marks artifacts bound to a slot and scrolls the selected artifact's
    * description.
    */
   public final void drawArtifactPanel(Image[][] images, ActorState actor, byte[] equipIds, short[][] owned, byte[][] cursor, String[][] texts, short[][][] clips, short[][][][] frames, byte[] list) {
      try {
         drawSpriteList(images[27], frames[27][4], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][21], 0, 320 - (148 + 22 * cursor[0][1]), clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.engine.drawSprite(actor.gridLinks[0], 0, -40);
         this.engine.drawSprite(actor.gridLinks[17], 167, -38);
         // A slot icon appears only when the slot is ready and the bit-mask table entry for its
         // bound artifact is 1.
         if (slotReady[0] == 1 && GameDataTables.bitMask[slotBinding[0]] == 1) {
            drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][equipIds[slotBinding[0]]]], 80, 215, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
         }

         if (slotReady[1] == 1 && GameDataTables.bitMask[slotBinding[1]] == 1) {
            drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][equipIds[slotBinding[1]]]], 147, 215, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
         }

         if (list.length < 4) {
            for (int row = 0; row < list.length; ++row) {
               // Rows for artifacts not owned stay blank apart from the slot mark check below.
               if (owned[list[cursor[0][2] + row]][0] == 1) {
                  drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][list[cursor[0][2] + row]]], 63, 320 - (153 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
                  drawSpriteList(images[28], frames[28][this.engine.iconFrames[1][list[cursor[0][2] + row]]], 88, 320 - (165 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
                  drawSpriteList(images[28], frames[28][201], 161, 320 - (154 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               }

               // The red mark goes at GameScreen.equippedMarkPos shifted down 22 per row, for
               // artifacts flagged in artifactEquipFlags and bound to either slot.
               if (GameDataTables.artifactEquipFlags[list[cursor[0][2] + row]] == 1 && (list[cursor[0][2] + row] == slotBinding[0] || list[cursor[0][2] + row] == slotBinding[1])) {
                  graphics.setColor(16711680);
                  graphics.drawString(GameScreen.equippedMark, GameScreen.equippedMarkPos[0][0], GameScreen.equippedMarkPos[0][1] + row * 22, 20);
               }
            }
         } else {
            for (int row = 0; row < 3; ++row) {
               if (owned[list[cursor[0][2] + row]][0] == 1) {
                  drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][list[cursor[0][2] + row]]], 63, 320 - (153 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
                  drawSpriteList(images[28], frames[28][this.engine.iconFrames[1][list[cursor[0][2] + row]]], 88, 320 - (165 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
                  drawSpriteList(images[28], frames[28][201], 161, 320 - (154 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               }

               if (GameDataTables.artifactEquipFlags[list[cursor[0][2] + row]] == 1 && (list[cursor[0][2] + row] == slotBinding[0] || list[cursor[0][2] + row] == slotBinding[1])) {
                  graphics.setColor(16711680);
                  graphics.drawString(GameScreen.equippedMark, GameScreen.equippedMarkPos[0][0], GameScreen.equippedMarkPos[0][1] + row * 22, 20);
               }
            }
         }

         this.drawProgressMarker(images, cursor[0][0], list.length, clips, frames, 147, 213);
         setTextStyle(16646090, this.fonts[0]);
         // The description scrolls inside a 184x26 box at row 245, using texts[7] for the selected
         // artifact.
         this.drawScrollingText(0, 28, 245, 184, 26, 28, texts[7][list[cursor[0][0]]], 16646090);
         this.scrollOffset[0] += 2;
         // Drawn at x = 212 - offset, the text has left the box once offset reaches width + 184;
         // e.g. a width of 240 resets at 424.
         if (this.scrollOffset[0] < this.scrollOffset[1] + 240 - 56) {
            return;
         }

         this.scrollOffset[0] = 0;
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Step 0 lists artifacts to upgrade, step 1 asks for confirmation with the cost, step 2 shows
    * GameScreen.upgradeResultLines; steps 1 and 2 return early and every other step ends with the
    * resource summary.
    */
   public final void drawUpgradePanel(Image[][] images, ActorState actor, byte[] artifacts, short[][] owned, byte[][] cursor, String[][] texts, short[][][] clips, short[][][][] frames, byte step) {
      int grade = 0;
      // The grade is the owned artifact value modulo 4 for values 0 to 35; any other value leaves
      // grade 0. Grade 3 is treated as the top, for which no cost is shown.
      switch (this.engine.ownedArtifacts[GameScreen.selectedArtifact]) {
      case 0:
      case 4:
      case 8:
      case 12:
      case 16:
      case 20:
      case 24:
      case 28:
      case 32:
         grade = 0;
         break;
      case 1:
      case 5:
      case 9:
      case 13:
      case 17:
      case 21:
      case 25:
      case 29:
      case 33:
         grade = 1;
         break;
      case 2:
      case 6:
      case 10:
      case 14:
      case 18:
      case 22:
      case 26:
      case 30:
      case 34:
         grade = 2;
         break;
      case 3:
      case 7:
      case 11:
      case 15:
      case 19:
      case 23:
      case 27:
      case 31:
      case 35:
         grade = 3;
         break;
      default:
         break;
      }

      try {
         if (step == 0) {
            drawSpriteList(images[27], frames[27][148], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.engine.drawSprite(actor.gridLinks[0], 0, 0);

            for (int row = 0; row < 3 && cursor[0][2] + row <= artifacts.length - 1; ++row) {
               drawSpriteList(images[27], frames[27][21], 0, 320 - (109 + 22 * cursor[0][1]), clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][artifacts[cursor[0][2] + row]]], 63, 320 - (113 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[28], frames[28][this.engine.iconFrames[1][artifacts[cursor[0][2] + row]]], 87, 320 - (125 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               // Frame 202 marks artifacts not owned, 201 owned ones.
               if (owned[artifacts[cursor[0][2] + row]][0] != 1) {
                  drawSpriteList(images[28], frames[28][202], 158, 320 - (114 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               } else {
                  drawSpriteList(images[28], frames[28][201], 158, 320 - (114 + row * 22), clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               }

               if (GameDataTables.artifactEquipFlags[artifacts[cursor[0][2] + row]] == 1 && (slotBinding[0] == artifacts[cursor[0][2] + row] || slotBinding[1] == artifacts[cursor[0][2] + row])) {
                  graphics.setColor(16711680);
                  graphics.drawString(GameScreen.equippedMark, 140, 110 + row * 22, 20);
               }
            }

            this.drawProgressMarker(images, cursor[0][0], artifacts.length, clips, frames, 106, 171);
            setTextStyle(16646090, this.fonts[0]);
            this.drawScrollingText(0, 28, 200, 184, 26, 28, texts[7][artifacts[cursor[0][0]]], 16646090);
            this.scrollOffset[0] += 2;
            if (this.scrollOffset[0] >= this.scrollOffset[1] + 240 - 56) {
               this.scrollOffset[0] = 0;
            }
         } else {
            if (step == 1) {
               drawSpriteList(this.engine.images[27], this.engine.spriteFrames[27][11], 0, 320, this.engine.spriteClips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               this.drawText("是否升级神器?", 120 - this.fonts[0].stringWidth("是否升级神器?") / 2, 110, 20, 16646090, this.fonts[0]);
               drawSpriteList(images[28], frames[28][this.engine.iconFrames[0][artifacts[GameScreen.selectedArtifact]]], 63, 174, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               int color;
               // The artifact's name color depends on its grade, one fixed color per grade 0 to 3.
               if (grade == 0) {
                  color = 56576;
               } else if (grade == 1) {
                  color = 221;
               } else if (grade == 2) {
                  color = 8388736;
               } else {
                  color = 16747520;
               }

               // Artifact names are read from the resource file on first use and kept in the
               // engine for later frames.
               if (this.engine.artifactNames == null || this.engine.artifactNames.length == 0) {
                  this.engine.artifactNames = RecordStoreWrapper.readStringMatrix("/res/f/am.dat");
               }

               this.drawText(this.engine.artifactNames[this.engine.ownedArtifacts[GameScreen.selectedArtifact]][0], 111, 143, 20, color, this.fonts[0]);
               if (grade != 3) {
                  this.drawText("消耗元神" + this.engine.upgradeCosts[grade][0], 65, 175, 20, 16646090, this.fonts[0]);
               }

               if (grade != 3) {
                  this.drawText("消耗金币" + this.engine.upgradeCosts[grade][1], 65, 195, 20, 16646090, this.fonts[0]);
               }

               drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               return;
            }

            if (step == 2) {
               drawSpriteList(this.engine.images[27], this.engine.spriteFrames[27][11], 0, 320, this.engine.spriteClips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);

               for (int line = 0; line < GameScreen.upgradeResultLines.length; ++line) {
                  this.drawText(GameScreen.upgradeResultLines[line], 80, 135 + line * 20, 20, 16646090, this.fonts[0]);
               }

               drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               return;
            }
         }

         // Summary of player resources and upgrade costs, reached by step 0 and any step other
         // than 1 and 2.
         drawSpriteList(images[27], frames[27][151], 33, 267, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawText("" + this.engine.player.indices[0], 53, 53, 20, 16580608, this.fonts[0]);
         drawSpriteList(images[27], frames[27][152], 120, 267, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawText("" + this.engine.player.weaponId, 155, 53, 20, 16580608, this.fonts[0]);
         if (grade != 3) {
            this.drawText("花费元神" + this.engine.upgradeCosts[grade][0], 33, 224, 20, 16646090, this.fonts[0]);
         }

         if (grade == 3) {
            return;
         }

         this.drawText("花费金币" + this.engine.upgradeCosts[grade][1], 33, 246, 20, 16646090, this.fonts[0]);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Places the scroll marker between rows top and bottom at top + index * 40 / count, pinned to
    * top for the first entry and to bottom for the last or when it would pass bottom; e.g. top
    * 109, count 10, index 5 gives 129. A count of 0 is treated as 1.
    */
   private void drawProgressMarker(Image[][] images, int index, int count, short[][][] clips, short[][][][] frames, int top, int bottom) {
      if (count == 0) {
         count = 1;
      }

      int markerY = top + index * 40 / count;
      if (index == 0) {
         markerY = top;
      } else if (index == count - 1 || markerY > bottom) {
         markerY = bottom;
      }

      drawSpriteList(images[27], frames[27][13], 180, 320 - markerY, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
   }

   /**
    * Step 0 shows the shop list, 1 the quantity picker, 2 the purchase confirmation, 3 the result
    * message and 4 the weapon-limit warning. The quantity lives in engine.shortRegisters[8] and is
    * raised to 0 here whenever it is negative.
    */
   public final void drawBuyDialog(Image[][] images, ActorState actor, byte message, int[] counts, byte[] items, byte step, byte[][] cursor, SceneState state, String[][] texts, short[][][] clips, short[][][][] frames) {
      try {
         drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][6], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.engine.drawSprite(actor.gridLinks[16], 0, 0);
         this.engine.drawSprite(actor.gridLinks[17], 70, -40);
         // The quantity view is used for step 1 and for steps 2 and 3 when the item id is 8 to 17;
         // step 0, and steps 2 or 3 with other ids, fall to the list view.
         if (step != 0 && (step != 2 && step != 3 || items[cursor[0][0]] >= 8 && items[cursor[0][0]] <= 17)) {
            // Inside this branch step 4 draws nothing, so only the warning at the end appears for
            // it.
            if (step == 1 || (step == 2 || step == 3) && (items[cursor[0][0]] == 2 || items[cursor[0][0]] >= 8 && items[cursor[0][0]] <= 17)) {
               drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[28], frames[28][this.engine.itemIconIds[items[cursor[0][0]]]], 28, 260, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               this.drawText(texts[4][items[cursor[0][0]]] + "    " + this.engine.getBuyPrice(items[cursor[0][0]], 1), 52, 68, 20, 16646090, this.fonts[0]);
               this.drawText("请选择购买数量:", 33, 94, 20, 16646090, this.fonts[0]);
               this.engine.drawSprite(actor.gridLinks[7], 0, 0);
               if (this.engine.shortRegisters[8] < 0) {
                  this.engine.shortRegisters[8] = 0;
               }

               this.drawText("" + this.engine.shortRegisters[8], 114, 154, 17, 1710618, this.fonts[0]);
               this.drawText("共总花费:" + this.engine.getBuyPrice(items[cursor[0][0]], this.engine.shortRegisters[8]), 33, 199, 20, 16646090, this.fonts[0]);
               this.drawText("已经持有:" + counts[items[cursor[0][0]]], 33, 226, 20, 16646090, this.fonts[0]);
               this.drawText("金钱： " + state.moneyStats[0], 80, 250, 20, 16646090, this.fonts[0]);
            }
         } else {
            this.engine.drawSprite(actor.gridLinks[0], 0, 0);
            this.drawText("价格", 169, 87, 17, 16646090, this.fonts[0]);
            this.drawText("现有:" + counts[items[cursor[0][0]]], 147, 193, 20, 16646090, this.fonts[0]);
            // cursor[0][1] is the highlighted row within the three-row window.
            drawSpriteList(images[27], frames[27][21], 2, 320 - (92 + 22 * cursor[0][1]) - 16, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);

            for (int row = 0; row < 3 && row < items.length; ++row) {
               drawSpriteList(images[28], frames[28][this.engine.itemIconIds[items[cursor[0][2] + row]]], 63, 320 - (93 + row * 22) - 20, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[28], frames[28][this.iconIds[items[cursor[0][2] + row]]], 83, 215 - row * 22 - 20, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
               // Unit prices from getBuyPrice, right-aligned at x 168 using digit frames from 154
               // on sheet 27.
               this.drawDigits(images, 154, this.engine.getBuyPrice(items[cursor[0][2] + row], 1), 168, 94 + row * 22 + 20, 7, 1, clips, frames, 2);
            }

            this.drawProgressMarker(images, cursor[0][0], items.length, clips, frames, 109, 172);
            // Ids from 18 up are weapons: their attack comes from tierSettings[id - 18][0] and
            // their description from texts[2][id - 18].
            if (items[cursor[0][0]] < 18) {
               drawWrappedText(graphics, texts[5][items[cursor[0][0]]], 16646090, 20, 215, 26, 205, this.fonts[0]);
            } else {
               drawWrappedText(graphics, "攻击力：" + this.engine.tierSettings[items[cursor[0][0]] - 18][0], 16646090, 20, 215, 26, 205, this.fonts[0]);
               drawWrappedText(graphics, texts[2][items[cursor[0][0]] - 18], 16646090, 20, 235, 26, 205, this.fonts[0]);
            }

            this.drawText("金钱： " + state.moneyStats[0], 80, 260, 20, 16646090, this.fonts[0]);
            // With step 0, message 1 announces a rare pill on sale and message 2 offers to raise
            // the level cap, both over the list.
            if (step == 0 && message == 1) {
               drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawWrappedText(graphics, "商店有大还丹#n出售，机会难得哟", 16646090, 47, 144, 28, 151, this.fonts[0]);
               drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            } else if (step == 0 && message == 2) {
               drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawWrappedText(graphics, "您等级即将达到上#n限，提升上限吗？", 16646090, 47, 126, 28, 151, this.fonts[0]);
               drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            }
         }

         if (step == 2) {
            if (this.engine.shortRegisters[8] < 0) {
               this.engine.shortRegisters[8] = 0;
            }

            drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[27], frames[27][11], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.drawText("您购买了" + this.engine.shortRegisters[8] + "个:", 120, 93, 17, 16646090, this.fonts[0]);
            drawSpriteList(images[28], frames[28][this.engine.itemIconIds[items[cursor[0][0]]]], 59, 201, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.drawText(texts[4][items[cursor[0][0]]], 87, 119, 20, 16646090, this.fonts[0]);
            this.drawText("总价格:" + state.moneyStats[1], 120, 145, 17, 16646090, this.fonts[0]);
            this.drawText("确定购买吗?", 120, 171, 17, 16646090, this.fonts[0]);
            drawSpriteList(images[27], frames[27][45], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         }

         if (step == 3) {
            drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            String[][] messages = new String[][]{{"购买成功"}, {"金钱不足"}, {"功能已开启", "无需再次购买"}, {"购买成功", "已自动使用"}, {"功能已开启", "无需再次购买"}};
            // Messages 2, 3 and 4 take two lines and the rest one; message must index the
            // five-entry table.
            if (message != 3 && message != 2 && message != 4) {
               this.drawText(messages[message][0], 120, 144, 17, 16646090, this.fonts[0]);
            } else {
               this.drawText(messages[message][0], 120, 126, 17, 16646090, this.fonts[0]);
               this.drawText(messages[message][1], 120, 154, 17, 16646090, this.fonts[0]);
            }

            drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            return;
         }

         if (step != 4) {
            return;
         }

         drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawText("武器数量已到上限", 120, 140, 17, 16646090, this.fonts[0]);
         this.drawText("请丢弃一些再购买", 120, 156, 17, 16646090, this.fonts[0]);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Steps match the buy dialog: 0 list, 1 quantity, 2 confirmation, 3 result; step 3 skips the
    * panel background and its header sprite.
    */
   public final void drawSellDialog(Image[][] images, ActorState actor, byte message, int[] counts, byte[] items, byte[] list, byte[][] weaponInfo, byte step, byte[][] cursor, SceneState state, String[][] texts, short[][][] clips, short[][][][] frames) {
      if (step != 3) {
         drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][7], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

      this.engine.drawSprite(actor.gridLinks[16], 0, 0);
      if (step != 3) {
         this.engine.drawSprite(actor.gridLinks[17], 136, -40);
      }

      // entries past the item list are weapons, whose ids start at 18
      int isWeapon = cursor[0][0] >= items.length ? 1 : 0;
      int itemId = cursor[0][0] < items.length ? list[cursor[0][0]] : list[cursor[0][0]] + 18;
      // Prices use the item id for items but the raw entry for weapons; e.g. weapon entry 2 shows
      // sprites and name for id 20 and the price for 2.
      int priceId = cursor[0][0] < items.length ? itemId : list[cursor[0][0]];
      // The quantity view is used for step 1 and for step 2 on items 8 to 17; weapons and other
      // items confirm from the list view.
      if (step != 0 && (step != 2 || isWeapon == 0 && (isWeapon != 0 || list[cursor[0][0]] >= 8 && list[cursor[0][0]] <= 17))) {
         // Only items 8 to 17 get a quantity picker.
         if (step == 1 && itemId >= 8 && itemId <= 17) {
            drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[28], frames[28][this.engine.itemIconIds[itemId]], 28, 260, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.drawText(texts[4][itemId] + "    " + this.engine.getSellPrice((byte)priceId, 1), 52, 68, 20, 16646090, this.fonts[0]);
            this.drawText("请选择出售数量:", 33, 94, 20, 16646090, this.fonts[0]);
            this.engine.drawSprite(actor.gridLinks[7], 0, 0);
            // The quantity is kept between 0 and the count currently held.
            if (this.engine.shortRegisters[8] < 0) {
               this.engine.shortRegisters[8] = 0;
            } else if (this.engine.shortRegisters[8] > counts[list[cursor[0][0]]]) {
               this.engine.shortRegisters[8] = (short)counts[list[cursor[0][0]]];
            }

            this.drawText("" + this.engine.shortRegisters[8], 114, 152, 17, 0, this.fonts[0]);
            this.drawText("共总价格:" + this.engine.getSellPrice((byte)priceId, this.engine.shortRegisters[8]), 33, 199, 20, 16646090, this.fonts[0]);
            this.drawText("当前持有:" + counts[list[cursor[0][0]]], 33, 226, 20, 16646090, this.fonts[0]);
            this.drawText("金钱： " + state.moneyStats[0], 80, 250, 20, 16646090, this.fonts[0]);
         }
      } else {
         this.engine.drawSprite(actor.gridLinks[0], 0, 0);
         this.drawText("价格", 169, 86, 17, 16646090, this.fonts[0]);
         if (isWeapon != 0) {
            // Weapon counts are read at 18 plus the weapon's type from weaponInfo[entry][1].
            this.drawText("现有:" + counts[18 + weaponInfo[list[cursor[0][0]]][1]], 150, 189, 20, 16646090, this.fonts[0]);
         } else {
            this.drawText("现有:" + counts[list[cursor[0][0]]], 150, 189, 20, 16646090, this.fonts[0]);
         }

         drawSpriteList(images[27], frames[27][21], -1, 320 - (93 + 22 * cursor[0][1]) - 15, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);

         for (int row = 0; row < 3 && cursor[0][2] + row < list.length; ++row) {
            // Each row applies the same split: rows past items.length are weapons offset by 18.
            int rowId = cursor[0][2] + row >= items.length ? list[cursor[0][2] + row] + 18 : list[cursor[0][2] + row];
            drawSpriteList(images[28], frames[28][this.engine.itemIconIds[rowId]], 64, 320 - (93 + row * 22) - 18, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            drawSpriteList(images[28], frames[28][this.iconIds[rowId]], 83, 215 - row * 22 - 20, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
            this.drawDigits(images, 154, this.engine.getSellPrice((byte)rowId, 1), 168, 94 + row * 22 + 20, 7, 1, clips, frames, 2);
         }

         this.drawProgressMarker(images, cursor[0][0], list.length, clips, frames, 109, 172);
         if (isWeapon != 0) {
            drawWrappedText(graphics, "攻击力：" + this.engine.weaponAttack[priceId], 16646090, 20, 215, 26, 205, this.fonts[0]);
            drawWrappedText(graphics, texts[2][weaponInfo[priceId][1]], 16646090, 20, 235, 26, 205, this.fonts[0]);
         } else {
            drawWrappedText(graphics, texts[5][itemId], 16646090, 20, 215, 26, 205, this.fonts[0]);
         }

         this.drawText("金钱： " + state.moneyStats[0], 80, 260, 20, 16646090, this.fonts[0]);
      }

      if (step == 2) {
         if (this.engine.shortRegisters[8] < 0) {
            this.engine.shortRegisters[8] = 0;
         }

         drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][11], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawText("您出售了" + this.engine.shortRegisters[8] + "个:", 120, 93, 17, 16646090, this.fonts[0]);
         drawSpriteList(images[28], frames[28][this.engine.itemIconIds[itemId]], 59, 201, clips[28], (byte)1, 0, 0, 0, 0, 240, 320, false);
         this.drawText(texts[4][itemId], 87, 119, 20, 16646090, this.fonts[0]);
         this.drawText("总价格:" + state.moneyStats[1], 120, 145, 17, 16646090, this.fonts[0]);
         this.drawText("确定出售吗?", 120, 171, 17, 16646090, this.fonts[0]);
         drawSpriteList(images[27], frames[27][46], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

      if (step == 3) {
         drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         String[][] messages = new String[][]{{"出售成功"}, {"装备中", "无法出售"}};
         // Message 1 says the item is equipped and cannot be sold; message 0 reports a sale.
         if (message == 1) {
            this.drawText(messages[message][0], 120, 126, 17, 16646090, this.fonts[0]);
            this.drawText(messages[message][1], 120, 154, 17, 16646090, this.fonts[0]);
         } else {
            this.drawText(messages[message][0], 120, 144, 17, 16646090, this.fonts[0]);
         }

         drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }

   }

   /**
    * rooms holds four bytes per room: an index into roomSizes' width/height pairs, then the room's
    * cell x and y. visited and doors are indexed by room number, offset / 4. Each map cell is 16
    * pixels; cell (viewX, viewY) lands at screen x 113, with y counting upward from row 142.
    */
   public final void drawMapScreen(Image[][] images, int mapId, ActorState actor, byte[][][] zoneRooms, byte[] rooms, byte[][] doors, byte[] visited, byte[] roomSizes, int playerX, int playerY, int viewX, int viewY, short[][][] clips, short[][][][] frames) {
      drawSpriteList(images[27], frames[27][18], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      this.engine.drawSprite(actor.gridLinks[16], 0, 0);
      this.engine.drawSprite(actor.gridLinks[10], 0, 0);
      drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      graphics.setColor(13673568);
      // Rooms and doors are clipped to the 202x206 map window.
      graphics.setClip(21, 33, 202, 206);

      // room outlines
      for (int room = 0; room < rooms.length; room += 4) {
         byte roomW = roomSizes[rooms[room] << 1];
         byte roomH = roomSizes[(rooms[room] << 1) + 1];
         graphics.setColor(15655403);
         // e.g. a room at viewX + 2, viewY with height 3 has its inner fill at x 145 and top row
         // 142 - 48 = 94.
         graphics.fillRect(113 + (rooms[room + 1] - viewX << 4) - 2, 142 - (rooms[room + 2] - viewY + roomH << 4) - 2, (roomW << 4) + 4, (roomH << 4) + 4);
      }

      for (int room = 0; room < rooms.length; room += 4) {
         byte roomW = roomSizes[rooms[room] << 1];
         byte roomH = roomSizes[(rooms[room] << 1) + 1];
         // Unvisited rooms get a base color and visited ones a second color, replaced when the
         // room is listed in zoneRooms[0], [1] or [2] for the area engine.offsetY, later lists
         // winning. The legend below pairs those colors with the boss, teleport and storage
         // labels.
         graphics.setColor(10328990);
         if (visited[room / 4] == 1) {
            graphics.setColor(10895749);
         }

         if (visited[room / 4] == 1) {
            if (GameUtils.indexOfByte((byte)(room / 4), zoneRooms[0][this.engine.offsetY]) >= 0) {
               graphics.setColor(16384514);
            }

            if (GameUtils.indexOfByte((byte)(room / 4), zoneRooms[1][this.engine.offsetY]) >= 0) {
               graphics.setColor(16744202);
            }

            if (GameUtils.indexOfByte((byte)(room / 4), zoneRooms[2][this.engine.offsetY]) >= 0) {
               graphics.setColor(250);
            }
         }

         graphics.fillRect(113 + (rooms[room + 1] - viewX << 4), 142 - (rooms[room + 2] - viewY + roomH << 4), roomW << 4, roomH << 4);
         // Visited rooms also get an outline in a separate color.
         if (visited[room / 4] == 1) {
            graphics.setColor(16766720);
            graphics.drawRect(113 + (rooms[room + 1] - viewX << 4), 142 - (rooms[room + 2] - viewY + roomH << 4), roomW << 4, roomH << 4);
         }
      }

      // doors: bit 8 right, 4 left, 1 top, 2 bottom
      for (int room = 0; room < rooms.length; room += 4) {
         for (int door = 0; door < doors[room / 4].length; door += 3) {
            // Doors are drawn only for visited rooms; each triple is a cell inside the room
            // followed by its edge flags.
            if (visited[room / 4] != 0) {
               byte cellX = doors[room / 4][door];
               byte cellY = doors[room / 4][door + 1];
               // A side door is a vertical line on the cell's right or left edge, inset 3 pixels
               // at each end and capped with short ticks; top and bottom doors are horizontal
               // lines with end ticks.
               if ((doors[room / 4][door + 2] & 8) == 8) {
                  int left;
                  int right = left = 113 + (rooms[room + 1] + cellX + 1 - viewX << 4);
                  int top = 142 - (rooms[room + 2] + cellY + 1 - viewY << 4) + 3;
                  int bottom = 142 - (rooms[room + 2] + cellY - viewY << 4) - 3;
                  graphics.setColor(61184);
                  graphics.drawLine(left, top, right, bottom);
                  graphics.setColor(61184);
                  graphics.drawLine(left - 1, top, left + 1, top);
                  graphics.drawLine(left - 1, bottom, left + 1, bottom);
               }

               if ((doors[room / 4][door + 2] & 4) == 4) {
                  int left;
                  int right = left = 113 + (rooms[room + 1] + cellX - viewX << 4);
                  int top = 142 - (rooms[room + 2] + cellY + 1 - viewY << 4) + 3;
                  int bottom = 142 - (rooms[room + 2] + cellY - viewY << 4) - 3;
                  graphics.setColor(61184);
                  graphics.drawLine(left, top, right, bottom);
                  graphics.setColor(61184);
                  graphics.drawLine(left - 1, top, left + 1, top);
                  graphics.drawLine(left - 1, bottom, left + 1, bottom);
               }

               if ((doors[room / 4][door + 2] & 1) == 1) {
                  int left = 113 + (rooms[room + 1] + cellX - viewX << 4) + 3;
                  int right = 113 + (rooms[room + 1] + cellX + 1 - viewX << 4) - 3;
                  int top;
                  int bottom = top = 142 - (rooms[room + 2] + cellY + 1 - viewY << 4);
                  graphics.setColor(61184);
                  graphics.drawLine(left, top, right, bottom);
                  graphics.setColor(61184);
                  graphics.drawLine(left, top, left, bottom);
                  graphics.drawLine(right, top, right, bottom);
               }

               if ((doors[room / 4][door + 2] & 2) == 2) {
                  int left = 113 + (rooms[room + 1] + cellX - viewX << 4) + 3;
                  int right = 113 + (rooms[room + 1] + cellX + 1 - viewX << 4) - 3;
                  int top;
                  int bottom = top = 142 - (rooms[room + 2] + cellY - viewY << 4);
                  graphics.setColor(61184);
                  graphics.drawLine(left, top, right, bottom);
                  graphics.setColor(61184);
                  graphics.drawLine(left, top, left, bottom);
                  graphics.drawLine(right, top, right, bottom);
               }
            }
         }
      }

      graphics.setColor(6291408);
      // World pixels become map pixels by scaling x by 16/240 and y by 16/320, one map cell per
      // 240x320 of world; e.g. playerX 480 gives 32 pixels, two cells right of the origin.
      graphics.fillRect(113 + ((playerX << 4) / 240 - (viewX << 4)), 320 - ((playerY << 4) / 320 - (viewY << 4)) - 180, 2, 5);
      GameUtils.drawCircle(113 + ((playerX << 4) / 240 - (viewX << 4)), 320 - ((playerY << 4) / 320 - (viewY << 4)) - 181, this.ringRadius, 6291408, graphics);
      GameUtils.drawCircle(113 + ((playerX << 4) / 240 - (viewX << 4)), 320 - ((playerY << 4) / 320 - (viewY << 4)) - 181, this.ringRadius + 4, 6291408, graphics);
      // The ring grows 2 pixels per frame and wraps to 2 after passing 20, giving a repeating
      // pulse.
      this.ringRadius += 2;
      if (this.ringRadius > 20) {
         this.ringRadius = 2;
      }

      fillRectColor(0, 250, 240, 40, 3355443);
      setTextStyle(16744202, this.fonts[0]);
      graphics.fillRect(12, 258, 12, 12);
      graphics.drawString("传送区", 26, 256, 20);
      graphics.setColor(16384514);
      graphics.fillRect(92, 258, 12, 12);
      graphics.drawString("BOSS区", 106, 256, 20);
      graphics.setColor(250);
      graphics.fillRect(172, 258, 12, 12);
      graphics.drawString("存储区", 186, 256, 20);
      // Exploration percent of the current area, centred on the bottom edge; anchor 33 is bottom
      // plus horizontal centre.
      graphics.drawString("当前探索度:" + this.engine.explorePercents[this.engine.offsetY] + "%", 120, 319, 33);
      drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      this.engine.drawSprite(actor.gridLinks[5], 0, 0);
   }

   /**
    * stage is offset by 12 into the boss line table, whose row 0 is empty, and into the drop
    * names; dropIndex picks the drop's name and, through colorForLevel, its color.
    */
   public final void drawBossInfo(Image[][] images, ActorState actor, byte stage, int dropIndex, short[][][] clips, short[][][][] frames) {
      String[][] bossLines = new String[][]{new String[0], {"关卡BOSS:鬼将军", "推荐等级:10-20", "基础攻击:100~150"}, {"关卡BOSS:九尾狐", "推荐等级:20-30", "基础攻击:180~300"}, {"关卡BOSS:玄女", "推荐等级:30-40", "基础攻击:350~500"}, {"关卡BOSS:鬼将军", "推荐等级:40-50", "基础攻击:450~500"}, {"关卡BOSS:九尾狐", "推荐等级:50-60", "基础攻击:550~700"}, {"关卡BOSS:魔神", "推荐等级:60-70", "基础攻击:750~1000"}, {"关卡BOSS:心魔", "推荐等级:70级以上", "基础攻击:1000~1500"}};
      String[] drops = new String[]{"随机物品", "随机物品", " 天机镜", " 补天石", " 九黎壶  封天印", "随机物品", "随机物品", "随机物品", "随机物品", "随机物品"};
      // The text table is read from its resource file the first time it is needed.
      if (this.engine.gameTexts[1][0] == null || this.engine.gameTexts[1][0].length == 0) {
         this.engine.gameTexts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
      }

      drawSpriteList(images[27], frames[27][12], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      this.engine.drawSprite(actor.gridLinks[4], 0, 0);
      drawOutlinedText(bossLines[stage - 12][0], 120, 90, 17, graphics, this.fonts[0], 16646090, 0);
      setTextStyle(16646090, this.fonts[0]);
      graphics.drawString(bossLines[stage - 12][1], 120, 114, 17);
      // Stages 1 to 18 with a positive drop index show the drop name from table 1 and a
      // description picked by groupRules[dropIndex][12]; other cases name the drop from table 4 at
      // dropIndex + 18 and add the extra drop line only when it is non-empty.
      if (stage > 0 && stage <= 18 && dropIndex > 0) {
         graphics.drawString("BOSS掉落:", 40, 138, 20);
         this.drawText(this.engine.gameTexts[1][0][1][dropIndex] + drops[stage - 12], 120, 162, 17, colorForLevel(dropIndex), this.fonts[0]);
         this.drawText(bossLines[stage - 12][2], 120, 186, 17, 16711680, this.fonts[0]);
         this.drawText("" + this.engine.gameTexts[1][0][2][this.engine.groupRules[dropIndex][12]], 120, 210, 17, 4044011, this.fonts[0]);
         return;
      }

      graphics.drawString("BOSS掉落:", 40, 138, 20);
      this.drawText(this.engine.gameTexts[1][0][4][dropIndex + 18], 120, 162, 17, colorForLevel(dropIndex), this.fonts[0]);
      if (!drops[stage - 12].equals("")) {
         this.drawText(drops[stage - 12], 120, 186, 17, colorForLevel(dropIndex), this.fonts[0]);
      }

      this.drawText(bossLines[stage - 12][2], 120, 210, 17, 16711680, this.fonts[0]);
   }

   public final void drawEnding(int mode) {
      graphics.setColor(13673568);
      graphics.setFont(this.fonts[0]);
      graphics.setClip(0, 0, 240, 295);
      String[] lines = new String[]{"恭喜您通关仙域灵魔传。", "修真界进入了暂时的平静。", "正义得到了伸张，邪恶", "受到了重创，修真者的传奇", "注定要继续演绎。更多", "修真故事，请继续关注", "示例工作室的真情演绎！"};

      for (int line = 0; line < lines.length; ++line) {
         // Seven lines centred on x 120, starting four line heights above row 160 so the block
         // sits around the middle of the screen.
         this.drawText(lines[line], 120, 160 - (this.lineHeight << 2) + this.lineHeight * line, 17, 65535, this.fonts[0]);
      }

      // Mode 0 adds a black band with the note that play can continue and the hint that key 0
      // skips.
      if (mode == 0) {
         fillRectColor(0, 270, 240, 50, 0);
         this.drawText("可继续闯关打怪升级", 120, 273, 17, 16777215, this.fonts[0]);
         this.drawText("按0键跳过", 120, 295, 17, 16777215, this.fonts[0]);
      }

   }

   public final void drawGameOver(Image[][] images, byte mode, short[][][] clips, short[][][][] frames) {
      fillRectColor(0, 0, 240, 320, 0);
      drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      String[][] lines = new String[][]{{"游戏结束", "是否继续?"}, {"是否使用", "九转还魂丹？"}};

      for (int line = 0; line < lines.length; ++line) {
         this.drawText(lines[mode][line], 120, 142 + line * 24, 17, 16646090, this.fonts[0]);
      }

      drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
   }

   /**
    * events[eventId] gives the event type at index 1 and a text group at index 2;
    * engine.shortRegisters[43] is the current line within that group. Nothing is drawn for eventId
    * 0 or below.
    */
   public final void drawEventDialog(ActorState actor, ActorState dialogActor, short textShown, short hideArrow, int eventId, byte[][] events, String[][][][] texts, Image[][] images, short[][][] clips, short[][][][] frames) {
      if (eventId > 0) {
         this.drawText(this.text, -20, -30, 24, 16711680, this.fonts[0]);
         // Type 0 only draws the gridLinks[5] sprite 80 pixels above the player position.
         if (events[eventId][1] == 0) {
            this.engine.drawSprite(actor.gridLinks[5], this.engine.player.posX, this.engine.player.posY + 80);
            return;
         }

         // Type 8 reads tp_0_0 and, once textShown is positive, draws the dialog box, the
         // gridLinks[6] sprite unless hideArrow is set, and the wrapped line.
         if (events[eventId][1] == 8) {
            if (texts[0][0] == null || texts[0][0].length == 0) {
               texts[0][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_0_0.dat");
            }

            String line = texts[0][0][events[eventId][2]][this.engine.shortRegisters[43]];
            if (textShown > 0) {
               drawSpriteList(images[27], frames[27][49], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               if (hideArrow == 0) {
                  this.engine.drawSprite(dialogActor.gridLinks[6], 0, 0);
               }

               setTextStyle(16646090, this.fonts[0]);
               drawWrappedText(graphics, line, 16646090, 18, 187, 21, 190, this.fonts[0]);
               return;
            }
         } else if (events[eventId][1] == 9) {
            // Type 9 draws only while screenState[0] is 7: events 64 and 65 show lines from
            // tp_0_1, and events 58 to 63 announce a new weapon.
            if (this.engine.screenState[0] == 7) {
               drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               if (eventId == 64 || eventId == 65) {
                  if (texts[0][1] == null || texts[0][1].length == 0) {
                     texts[0][1] = RecordStoreWrapper.readStringMatrix("/res/f/tp_0_1.dat");
                  }

                  drawSpriteList(images[27], frames[27][20], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);

                  for (int line = 0; line < texts[0][1][events[eventId][2]].length; ++line) {
                     // Lines narrower than 140 pixels are centred in the small box; wider ones are
                     // wrapped in the dialog box instead.
                     if (this.fonts[0].stringWidth(texts[0][1][events[eventId][2]][line]) < 140) {
                        if (line == 0) {
                           drawSpriteList(images[27], frames[27][10], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
                        }

                        this.drawText(texts[0][1][events[eventId][2]][line], 120, 140 + line * 26, 17, 16646090, this.fonts[0]);
                     } else {
                        if (line == 0) {
                           drawSpriteList(images[27], frames[27][49], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
                        }

                        drawWrappedText(graphics, texts[0][1][events[eventId][2]][line], 16646090, 18, 187, 21, 190, this.fonts[0]);
                     }
                  }
               } else if (eventId >= 58 && eventId <= 63) {
                  if (texts[1][0] == null || texts[1][0].length == 0) {
                     texts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
                  }

                  drawSpriteList(images[27], frames[27][12], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
                  int weapon = eventId - 58;
                  this.drawText("获得新武器:", 40, 90, 20, 16646090, this.fonts[0]);
                  this.drawText("(" + eventId + ")" + texts[1][0][1][weapon], 120, 114, 17, colorForLevel(weapon), this.fonts[0]);
                  drawWrappedText(graphics, "基础攻击" + this.engine.weaponAttack[this.engine.shortRegisters[12]] + "," + texts[1][0][3][weapon], 16646090, 40, 138, 24, 160, this.fonts[0]);
                  // Full-level attack is shown as three times the base attack.
                  this.drawText("满级攻击力:" + this.engine.weaponAttack[this.engine.shortRegisters[12]] * 3, 40, 186, 20, 16646090, this.fonts[0]);
                  this.drawText("是否马上装备？", 120, 210, 17, 16646090, this.fonts[0]);
               }

               drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
               return;
            }
         } else if (events[eventId][1] > 0 && events[eventId][1] <= 6 || events[eventId][1] == 15) {
            int table = 0;
            switch (events[eventId][1]) {
            case 1:
               table = 2;
               break;
            case 2:
               table = 4;
               break;
            case 3:
               table = 5;
               break;
            case 4:
               table = 6;
               break;
            case 5:
               table = 7;
               break;
            case 6:
               table = 8;
               break;
            case 15:
               table = 3;
               break;
            default:
               break;
            }

            // Before the text is shown, only the gridLinks[9] sprite is drawn.
            if (textShown == 0) {
               this.engine.drawSprite(dialogActor.gridLinks[9], 0, 0);
               return;
            }

            drawSpriteList(images[27], frames[27][49], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
            if (hideArrow == 0) {
               this.engine.drawSprite(dialogActor.gridLinks[6], 0, 0);
            }

            setTextStyle(16646090, this.fonts[0]);
            if (texts[table][events[eventId][2]] == null || texts[table][events[eventId][2]].length == 0) {
               texts[table][events[eventId][2]] = RecordStoreWrapper.readStringMatrix("/res/f/tp_" + table + "_" + events[eventId][2] + ".dat");
            }

            if (events[eventId][1] == 16 && eventId == 79) {
               for (int line = 0; line < this.engine.tipText[this.engine.intRegisters[10]].length; ++line) {
                  this.drawText(this.engine.tipText[this.engine.intRegisters[10]][line], 23, 100 + line * 20, 20, 16777215, this.fonts[0]);
               }

               return;
            }

            short portrait;
            // Column 0 of a dialog line must parse as a short: a portrait frame number, negative
            // for none; portrait 2 is drawn on the left and the others on the right, and column 1
            // holds the text.
            if ((portrait = Short.parseShort(texts[table][events[eventId][2]][this.engine.shortRegisters[43]][0])) >= 0) {
               if (portrait == 2) {
                  drawSpriteList(images[31], frames[31][portrait], 20, 320, clips[31], (byte)1, 0, 0, 0, 115, 240, 320, false);
               } else {
                  drawSpriteList(images[31], frames[31][portrait], 164, 320, clips[31], (byte)1, 0, 0, 0, 115, 240, 320, false);
               }
            }

            Font font = this.fonts[0];
            String[][] dialog = texts[table][events[eventId][2]];
            drawWrappedText(graphics, dialog[this.engine.shortRegisters[43]][1], 16646090, 18, 187, 21, 190, font);
         }
      }

   }

   /**
    * Below 255, fills the screen with a four-corner polygon through DirectGraphics using an ARGB
    * value, e.g. alpha 128 over color 0 gives half-covering black; at 255 or more a plain opaque
    * fillRect is used. color must fit in 24 bits or it spills into the alpha byte.
    */
   public static void fillScreenAlpha(int alpha, int color) {
      Graphics g = graphics;
      int[][] corners = new int[][]{{0, 240, 240, 0}, {0, 0, 320, 320}};
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
      g.setClip(0, 0, 240, 320);
      if (alpha < 255) {
         directGraphics.fillPolygon(corners[0], 0, corners[1], 0, 4, (alpha << 24) + color);
         return;
      }

      g.setColor(color);
      g.fillRect(0, 0, 240, 320);
   }

   public final void drawSettings(Image[][] images, short[][][] clips, short[][][][] frames) {
      drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][81], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      graphics.setFont(this.fonts[0]);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16646090);
      graphics.drawString("设置选项", 120, 40, 17);
      graphics.drawString("背景音乐 : ", 51, 150, 20);
      byte volume = MusicManager.getVolume();

      // Four volume boxes 10 pixels apart, with as many as MusicManager.getVolume() returns filled
      // in red.
      for (int level = 0; level < 4; ++level) {
         graphics.drawRect(135 + level * 10, 150, 5, 15);
      }

      graphics.setColor(16711680);

      for (int level = 0; level < volume; ++level) {
         graphics.fillRect(136 + level * 10, 151, 4, 14);
      }

      // The arrow image is loaded on first use; if loading fails it stays null and
      // drawClippedImage draws nothing.
      if (this.arrowImage == null) {
         this.arrowImage = loadImage("/image/1.png");
      }

      drawClippedImage(graphics, this.arrowImage, arrowRegions, 0, 122, 153, 0);
      drawClippedImage(graphics, this.arrowImage, arrowRegions, 1, 176, 153, 0);
      // drawClippedImage leaves its small clip behind, so the clip is reset before the footer
      // sprite.
      graphics.setClip(0, 0, 240, 320);
      drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
   }

   /**
    * Page 0 lists engine.controlsHelpLines and page 1 wraps storyTexts[0]; other pages get only
    * the frame and the page counter.
    */
   public final void drawStoryPage(Image[][] images, ActorState actor, int page, int pageCount, short[][][] clips, short[][][][] frames) {
      drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      this.engine.drawSprite(actor.gridLinks[13], 0, 0);
      switch (page) {
      case 0: {
         graphics.setFont(this.fonts[0]);
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16646090);
         String[] lines = this.engine.controlsHelpLines;

         for (int line = 0; line < lines.length; ++line) {
            // Help lines are spaced one pixel tighter than the font's line height.
            graphics.drawString(lines[line], 40, 40 + line * (this.lineHeight - 1), 20);
         }
         break;
      }
      case 1: {
         graphics.setFont(this.fonts[0]);
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(16646090);
         String title = this.engine.storyTexts[0];
         drawWrappedText(graphics, title, 16646090, 30, 40, this.lineHeight, 185, this.fonts[0]);
         break;
      }
      default:
         break;
      }

      graphics.setFont(this.fonts[0]);
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16646090);
      graphics.drawString(page + 1 + "/" + pageCount, 120, 320 - this.lineHeight, 17);
      this.engine.drawSprite(actor.gridLinks[13], 0, -(320 - this.lineHeight + 2));
      drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
   }

   public final void drawCredits(Image[][] images, short[][][] clips, short[][][][] frames) {
      drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      String[] lines = new String[]{"仙域灵魔传-蜀山", "开发商：", "样例科技", "客服电话：", "000-00000000", "客服邮箱：", "service@studio.example"};
      graphics.setClip(0, 0, 240, 320);
      graphics.setFont(this.fonts[0]);
      graphics.setColor(16646090);

      // Fixed lines centred on x 120, lineHeight + 2 pixels apart.
      for (int line = 0; line < lines.length; ++line) {
         graphics.drawString(lines[line], 120, 40 + (this.lineHeight + 2) * line, 17);
      }

      drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
   }

   /**
    * Called by the platform when the canvas becomes visible; resumes the engine.
    */
   public final void showNotify() {
      this.engine.resumeGame();
   }

   /**
    * Called by the platform when the canvas is hidden; pauses the engine.
    */
   public final void hideNotify() {
      this.engine.pauseGame();
   }

   /**
    * Grade color bands: 0 is white; 1-3, 4-6 and 7-9 each share one color; anything else keeps the
    * default text color used across these screens.
    */
   public static int colorForLevel(int level) {
      int color = 16646090;
      switch (level) {
      case 0:
         color = 16777215;
         break;
      case 1:
      case 2:
      case 3:
         color = 6674541;
         break;
      case 4:
      case 5:
      case 6:
         color = 4044011;
         break;
      case 7:
      case 8:
      case 9:
         color = 11689977;
         break;
      default:
         break;
      }

      return color;
   }

   /**
    * Draws black copies shifted one pixel down and one pixel right, then the text on top, all
    * centred at x 120; the caller's color is restored afterwards.
    */
   public static void drawOutlinedText(String str, int x, int y, int anchor, Graphics g, Font font, int color, int outlineColor) {
      int savedColor = g.getColor();
      g.setFont(font);
      g.setClip(0, 0, 240, 320);
      int[][] offsets = new int[][]{{0, 1}, {1, 0}};
      g.setColor(0);

      for (int index = 0; index < offsets.length; ++index) {
         g.drawString(str, 120 + offsets[index][0], y + offsets[index][1], 17);
      }

      g.setColor(16646090);
      g.drawString(str, 120, y, 17);
      g.setColor(savedColor);
   }

   // "#n" breaks the line, "#<digit>" switches to a color from the palette
   public static void drawWrappedText(Graphics g, String str, int color, int x, int y, int lineSpacing, int maxWidth, Font font) {
      // Characters allowed to overhang the width limit rather than start a new line.
      char[] breakChars = new char[]{'，', '。', '！', '？', '…', '—', ',', '.', '!', '?'};
      int lineWidth = 0;
      int colorMarks = 0;
      int breakMarks = 0;
      int line = 0;
      // Palette for #digit codes: 0 is the caller's color, then two fixed colors.
      int[] palette = new int[]{color, 16711680, 5302767};
      int colorIndex = 0;
      String scan = str;
      StringBuffer buffer = new StringBuffer();
      g.setColor(color);
      g.setFont(font);
      g.setClip(0, 0, 240, 320);

      // The first pass only counts markers, to size the position arrays; each marker is removed
      // with the character after it, so every '#' must be followed by one.
      int mark;
      for (; (mark = scan.indexOf("#")) != -1; scan = new StringBuffer(String.valueOf(scan.substring(0, mark))).append(scan.substring(mark + 2, scan.length())).toString()) {
         if (scan.charAt(mark + 1) == 'n') {
            ++breakMarks;
         } else {
            ++colorMarks;
         }
      }

      int[][] colorPositions = new int[2][colorMarks];
      int[] breakPositions = new int[breakMarks];
      int colorCount = 0;
      int breakCount = 0;

      int found;
      // The second pass records each marker's index in the text with earlier markers already
      // removed, i.e. the character it applies before; e.g. "ab#ncd" records a break at 2, before
      // "c".
      for (; (found = str.indexOf("#")) != -1; str = new StringBuffer(String.valueOf(str.substring(0, found))).append(str.substring(found + 2, str.length())).toString()) {
         if (str.charAt(found + 1) == 'n') {
            breakPositions[breakCount] = found;
            ++breakCount;
         } else {
            colorPositions[0][colorCount] = found;
            // The digit after '#' picks a palette entry, so only 0 to 2 are valid.
            colorPositions[1][colorCount] = Integer.parseInt(str.substring(found + 1, found + 2));
            ++colorCount;
         }
      }

      char[] chars = str.toCharArray();

      for (int index = 0; index < chars.length; ++index) {
         char ch = chars[index];
         // A color change flushes the run so far in the old color; lineWidth is kept, so the next
         // run continues on the same line.
         if (GameUtils.indexOfInt(index, colorPositions[0]) >= 0) {
            if (buffer.length() > 0) {
               // Anchor 24 is top plus right: each run is drawn with its right edge at x +
               // lineWidth, which places it just after what is already on the line.
               g.drawString(buffer.toString(), x + lineWidth, y + line * lineSpacing, 24);
               buffer.delete(0, buffer.length());
            }

            g.setColor(palette[colorPositions[1][colorIndex]]);
            ++colorIndex;
         }

         // A break at the start of a line is ignored, so "#n" never produces an empty line.
         if (GameUtils.indexOfInt(index, breakPositions) >= 0 && lineWidth != 0) {
            if (buffer.length() > 0) {
               g.drawString(buffer.toString(), x + lineWidth, y + line * lineSpacing, 24);
               buffer.delete(0, buffer.length());
            }

            lineWidth = 0;
            ++line;
         }

         // On overflow a break character is appended and the line ends after it; any other
         // character ends the line before itself and starts the next one.
         if (lineWidth + font.charWidth(ch) >= maxWidth) {
            // punctuation stays on the current line
            if (index != chars.length - 1 && GameUtils.indexOfChar(chars[index], breakChars) >= 0) {
               buffer.append(chars[index]);
               int width = lineWidth + font.charWidth(ch);
               g.drawString(buffer.toString(), x + width, y + line * lineSpacing, 24);
               ++line;
               lineWidth = 0;
               buffer.delete(0, buffer.length());
            } else {
               g.drawString(buffer.toString(), x + lineWidth, y + line * lineSpacing, 24);
               ++line;
               buffer.delete(0, buffer.length());
               buffer.append(chars[index]);
               lineWidth = 0 + font.charWidth(ch);
               // The last character flushes its line here, since no later step would draw it.
               if (index >= chars.length - 1) {
                  g.drawString(buffer.toString(), x + lineWidth, y + line * lineSpacing, 24);
               }
            }
         } else {
            buffer.append(ch);
            lineWidth += font.charWidth(ch);
            if (index >= chars.length - 1) {
               g.drawString(buffer.toString(), x + lineWidth, y + line * lineSpacing, 24);
            }
         }
      }

   }

   /**
    * Resets scroll state when a screen with a scrolling description is shown: screen 11 on status
    * tab 24, or screen 28, restarts the description at offset 120 with its width estimated as
    * charWidth times its length.
    */
   public final void updateScroll() {
      if (this.engine.gameTexts[1][0] == null || this.engine.gameTexts[1][0].length == 0) {
         this.engine.gameTexts[1][0] = RecordStoreWrapper.readStringMatrix("/res/f/tp_1_0.dat");
      }

      if (this.engine.screenState[0] == 11 && this.engine.statusTabIds[this.engine.tabIndex] == 24 || this.engine.screenState[0] == 28) {
         this.scrollOffset[0] = 120;
         this.scrollOffset[1] = this.charWidth * this.engine.gameTexts[1][0][7][this.engine.indexSequence[this.engine.listCursors[this.engine.tabIndex][this.engine.tabSteps[this.engine.tabIndex]][0]]].length();
      }

      // Per sprite kind: total lines and lines visible; e.g. kind 2 has 44 lines over 3 visible,
      // so the total becomes 44 * 24 = 1056.
      int[][] lineLimits = new int[][]{{4, 4}, {5, 4}, {44, 3}, {22, 3}, {10, 3}, {3, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 4}, {4, 4}};
      if (this.engine.screenState[0] == 11 && this.engine.statusTabIds[this.engine.tabIndex] == 25 && lineLimits[this.engine.spriteKinds[this.engine.listCursors[this.engine.tabIndex][this.engine.tabSteps[this.engine.tabIndex]][0]]][0] > lineLimits[this.engine.spriteKinds[this.engine.listCursors[this.engine.tabIndex][this.engine.tabSteps[this.engine.tabIndex]][0]]][1]) {
         this.scrollTotal[0] = 30;
         this.scrollTotal[1] = lineLimits[this.engine.spriteKinds[this.engine.listCursors[this.engine.tabIndex][this.engine.tabSteps[this.engine.tabIndex]][0]]][0] * 24;
      }

   }

   /**
    * Draws str clipped to the 184x26 box from x 28 at row y, starting at x 212 and shifted left by
    * scrollOffset[0], then restores the caller's clip and color.
    */
   private void drawScrollingText(int x, int clipX, int y, int clipWidth, int clipHeight, int margin, String str, int color) {
      int savedClipX = graphics.getClipX();
      int savedClipY = graphics.getClipY();
      int savedClipWidth = graphics.getClipWidth();
      int savedClipHeight = graphics.getClipHeight();
      int savedColor = graphics.getColor();
      graphics.setClip(28, y, 184, 26);
      graphics.setColor(16646090);
      graphics.drawString(str, 212 - this.scrollOffset[0], y, 20);
      graphics.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
      graphics.setColor(savedColor);
   }

   /**
    * Mode 0 is the boss selection list, with cursor[0][0] marking the chosen entry; mode 1 shows
    * page page of that boss's text, linesPerPage lines at a time.
    */
   public final void drawDialogPage(Image[][] images, ActorState actor, byte mode, byte[][] cursor, String[][] pages, int page, int pageCount, int linesPerPage, short[][][] clips, short[][][][] frames) {
      drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      drawSpriteList(images[27], frames[27][0], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      setTextStyle(16646090, this.fonts[0]);
      if (mode == 0) {
         String[] bosses = new String[]{"BOSS一：鬼将军", "BOSS二：九尾狐", "BOSS二：玄女", "BOSS三：狼人"};
         graphics.drawString("请选择查看的BOSS", 120, 37, 17);
         graphics.drawString("2/8键移动,5键查看", 120, 37 + (bosses.length + 3) * 20, 17);
         drawSpriteList(images[27], frames[27][21], 0, 320 - (76 + cursor[0][0] * 20), clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);

         for (int line = 0; line < bosses.length; ++line) {
            graphics.drawString(bosses[line], 68, 79 + line * 20, 20);
         }

         drawSpriteList(images[27], frames[27][144], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][16], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         drawSpriteList(images[27], frames[27][47], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
         return;
      }

      if (mode == 1) {
         this.engine.drawSprite(actor.gridLinks[13], 0, 0);

         for (int line = (byte)(linesPerPage * page); line < (pages[cursor[0][0]].length <= linesPerPage * (page + 1) ? pages[cursor[0][0]].length : linesPerPage * (page + 1)); ++line) {
            graphics.drawString(pages[cursor[0][0]][line], 30, 37 + (line - linesPerPage * page) * 19, 20);
         }

         setTextStyle(16777215, this.fonts[0]);
         graphics.drawString(page + 1 + "/" + pageCount, 120, 320 - this.lineHeight, 17);
         this.engine.drawSprite(actor.gridLinks[13], 0, -(320 - this.lineHeight + 2));
         drawSpriteList(images[27], frames[27][48], 0, 320, clips[27], (byte)1, 0, 0, 0, 0, 240, 320, false);
      }
   }

   /**
    * Records the key for the engine and marks it down.
    */
   public final void keyPressed(int keyCode) {
      this.engine.recordKeyPress(keyCode);
      this.engine.setKeyState(keyCode, 1);
   }

   /**
    * Any release clears the last key and the released key; then each direction pair (key 4 with
    * -3, key 6 with -4) is cleared wholly if either member is still down, so neither code stays
    * held.
    */
   public final void keyReleased(int keyCode) {
      this.engine.clearLastKey();
      this.engine.setKeyState(keyCode, 0);
      if (this.engine.getKeyState(-3) == 1 || this.engine.getKeyState(KEY_NUM4) == 1) {
         this.engine.setKeyState(KEY_NUM4, 0);
         this.engine.setKeyState(-3, 0);
      }

      if (this.engine.getKeyState(-4) == 1 || this.engine.getKeyState(KEY_NUM6) == 1) {
         this.engine.setKeyState(KEY_NUM6, 0);
         this.engine.setKeyState(-4, 0);
      }

   }

   /**
    * Shows one region of an atlas by clipping to a region-sized box at (x, y) and drawing the
    * whole image shifted by the region's origin; e.g. region {8, 0, 8, 9} at x 176 draws the image
    * at 168 so its columns 8-15 show. A null image draws nothing, and the clip is left set to the
    * region.
    */
   public static void drawClippedImage(Graphics g, Image image, int[][] regions, int region, int x, int y, int anchor) {
      int srcX = regions[region][0];
      int srcY = regions[region][1];
      int width = regions[region][2];
      int height = regions[region][3];
      if (image != null) {
         g.setClip(x, y, width, height);
         g.drawImage(image, x - srcX, y - srcY, 20);
      }

   }

   /**
    * Returns null, after printing the exception, when the resource cannot be read.
    */
   public static Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return image;
   }
}
