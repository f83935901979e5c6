/*
 * Draws text with a bitmap font whose glyphs are lists of filled rectangles. The constructor reads
 * the character count from the first byte of resource /s and the character table from /m. loadFont
 * then reads the advances, glyph sizes and rectangle data for font 7, 8 or 9 from three more
 * resources, so it must run before measureWidth or drawText, which read advances and glyphData. A
 * character maps to a glyph by its offset from 'А' for 'А' to 'я', or else by a table search from
 * index 64, with index 90 as the fallback; alignment lives in fields that drawString and
 * setAlignment set and drawText reads.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   private InputStream input;
   private DataInputStream dataIn;
   /**
    * Vertical mode read by drawText: 1 moves y down by the font height minus one, 3 by half the
    * height, and 2 leaves y as given.
    */
   private int vAlign = 1;
   /**
    * Horizontal mode read by drawText: 4 centres the text on x, 6 makes it end at x, and 5 starts
    * it at x.
    */
   private int hAlign = 5;
   /**
    * Stays -1 until a font loads, so the first loadFont call always reads and getFontHeight
    * answers 11 until then.
    */
   private int fontId = -1;
   private int[] currentGlyph;
   private int index;
   private int row;
   private int glyphIndex;
   private int charCount;
   /**
    * Extra downward shift applied to every glyph: 1 for font 7 and 0 for the others.
    */
   private int yOffset = 0;
   private char[] charTable;
   private int[] advances;
   private int[] glyphCounts;
   private int[][] glyphData;

   public BitmapFont(fuelControl control) {
      try {
         this.input = this.getClass().getResourceAsStream("/s");
         this.dataIn = new DataInputStream(this.input);
      } catch (Exception e) {
      }

      try {
         this.charCount = this.dataIn.read() & 255;
      } catch (IOException e) {
      }

      try {
         this.dataIn.close();
      } catch (IOException e) {
      }

      this.dataIn = null;
      this.charTable = new char[this.charCount];

      try {
         this.input = this.getClass().getResourceAsStream("/m");
         this.dataIn = new DataInputStream(this.input);
      } catch (Exception e) {
      }

      try {
         this.index = 0;

         while(this.index < this.charCount) {
            // Each table byte goes through fuelControl.toCyrillic before it is stored, so later
            // lookups compare against the converted chars.
            this.charTable[this.index] = fuelControl.toCyrillic((char)this.dataIn.read());
            ++this.index;
         }
      } catch (IOException e) {
      }

      try {
         this.dataIn.close();
      } catch (IOException e) {
      }

      this.dataIn = null;
      this.input = null;
      this.glyphData = new int[this.charCount][];
   }

   final void setAlignment(int horizontal, int vertical) {
      if (horizontal == 5 || horizontal == 6 || horizontal == 4) {
         this.hAlign = horizontal;
      }

      this.vAlign = 1;
   }

   final void loadFont(int id) {
      // Reloads only when the id differs from the current one and is 7, 8 or 9; any other id
      // leaves the current font in place.
      if (this.fontId != id && (id == 9 || id == 7 || id == 8)) {
         this.yOffset = 0;
         String dataPath;
         String countPath;
         String advancePath;
         switch(id) {
         case 7:
            advancePath = "/l1";
            countPath = "/k1";
            dataPath = "/d1";
            this.yOffset = 1;
            break;
         case 8:
         default:
            advancePath = "/l2";
            countPath = "/k2";
            dataPath = "/d2";
            break;
         case 9:
            advancePath = "/l3";
            countPath = "/k3";
            dataPath = "/d3";
         }

         this.advances = new int[this.charCount];

         try {
            this.input = this.getClass().getResourceAsStream(advancePath);
            this.dataIn = new DataInputStream(this.input);
         } catch (Exception e) {
         }

         try {
            this.index = 0;

            while(this.index < this.charCount) {
               this.advances[this.index] = this.dataIn.read();
               ++this.index;
            }
         } catch (IOException e) {
         }

         try {
            this.dataIn.close();
         } catch (IOException e) {
         }

         this.glyphCounts = new int[this.charCount];

         try {
            this.input = this.getClass().getResourceAsStream(countPath);
            this.dataIn = new DataInputStream(this.input);
         } catch (Exception e) {
         }

         try {
            this.index = 0;

            while(this.index < this.charCount) {
               this.glyphCounts[this.index] = this.dataIn.read();
               ++this.index;
            }
         } catch (IOException e) {
         }

         try {
            this.dataIn.close();
         } catch (IOException e) {
         }

         try {
            this.input = this.getClass().getResourceAsStream(dataPath);
            this.dataIn = new DataInputStream(this.input);
         } catch (Exception e) {
         }

         try {
            this.index = 0;

            while(this.index < this.charCount) {
               // Each glyph gets as many ints as its count byte says, and drawChar consumes them
               // four at a time.
               this.glyphData[this.index] = new int[this.glyphCounts[this.index]];

               for(this.row = 0; this.row < this.glyphCounts[this.index]; ++this.row) {
                  // The byte cast makes each value signed, so a stored 0xF6 becomes -10 and a
                  // rectangle can start above or left of the pen.
                  this.glyphData[this.index][this.row] = (byte)this.dataIn.read();
               }

               ++this.index;
            }
         } catch (IOException e) {
         }

         try {
            this.dataIn.close();
         } catch (IOException e) {
         }

         this.input = null;
         this.dataIn = null;
         this.fontId = id;
      }
   }

   final int getFontHeight() {
      switch (this.fontId) {
         case 9:
            return 15;
         case 7:
            return 7;
         default:
            return 11;
      }
   }

   final int measureWidth(String text) {
      int length = text.length();
      int width = 0;

      for(int pos = 0; pos < length; ++pos) {
         this.glyphIndex = 90;
         char ch;
         int glyph;
         // 'А' to 'я' map straight to indices 0 to 63, so 'б' gives index 33 and reads
         // advances[33].
         if ((ch = text.charAt(pos)) >= 'А' && ch <= 'я') {
            glyph = ch - 'А';
         } else {
            for(glyph = 64; glyph < this.charCount && ch != this.charTable[glyph]; ++glyph) {
            }

            // A character not in the table is measured as the fallback glyph that is drawn.
            if (glyph == this.charCount) {
               glyph = this.glyphIndex;
            }
         }

         // Width is the sum of the advances, so with advances[0] of 6 and advances[33] of 5 the
         // text "Аб" measures 11.
         width += this.advances[glyph];
      }

      return width;
   }

   public final void drawString(Graphics graphics, int x, int y, String text, int horizontal, int vertical) {
      if (horizontal == 5 || horizontal == 6 || horizontal == 4) {
         this.hAlign = horizontal;
      }

      if (vertical == 1 || vertical == 2 || vertical == 3) {
         this.vAlign = vertical;
      }

      this.drawText(graphics, x, y, text);
   }

   public final void drawText(Graphics graphics, int x, int y, String text) {
      int length = text.length();

      // With font 9 (height 15), a y of 10 becomes 24 under vAlign 1 and 17 under vAlign 3.
      if (this.vAlign == 1) {
         y += this.getFontHeight() - 1;
      } else if (this.vAlign == 3) {
         y += this.getFontHeight() / 2;
      }

      // Centring subtracts half the measured width, so text 30 wide at x 64 starts at 49.
      if (this.hAlign == 4) {
         x -= this.measureWidth(text) / 2;
      } else if (this.hAlign == 6) {
         x -= this.measureWidth(text);
      }

      for(int pos = 0; pos < length; ++pos) {
         // Each character moves the pen right by the advance that drawChar returns.
         x += this.drawChar(graphics, x, y, text.charAt(pos));
      }
   }

   private int drawChar(Graphics graphics, int x, int y, char ch) {
      y += this.yOffset;

      try {
         this.glyphIndex = 90;
         if (ch >= 'А' && ch <= 'я') {
            this.glyphIndex = ch - 'А';
         } else {
            for(int candidate = 64; candidate < this.charCount; ++candidate) {
               if (ch == this.charTable[candidate]) {
                  this.glyphIndex = candidate;
                  break;
               }
            }
         }

         this.currentGlyph = this.glyphData[this.glyphIndex];
      } catch (ArrayIndexOutOfBoundsException e) {
      }

      // Each glyph is a list of rectangles: x, y, width, height
      this.index = 0;

      while(this.index < this.currentGlyph.length) {
         graphics.fillRect(x + this.currentGlyph[this.index], y + this.currentGlyph[this.index + 1], this.currentGlyph[this.index + 2], this.currentGlyph[this.index + 3]);
         this.index += 4;
      }

      return this.advances[this.glyphIndex];
   }
}
