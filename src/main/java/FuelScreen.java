/*
 * Shows and edits one refill entry on a Canvas and saves it to the record store. showRefill fills
 * the screen's working copies, either from an existing Refill or, for a new entry, from the
 * midlet's last values, and then makes the canvas current. paint draws the header date, the name
 * and five value rows, the OK and Cancel buttons and, while it is open, a popup of matching names.
 * keyPressed changes the selected row, the values and the date, and on OK writes the record and
 * returns to mainMenu. mode selects the row: -1 date, 0 name, 1 litres, 2 price, 3 mileage, 4
 * remaining, 5 track km, 6 OK, 7 Cancel.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class FuelScreen extends Canvas {
   private Display display;
   private fuelControl midlet;
   private int width;
   private int height;
   /**
    * Pen y while paint lays out the rows; it starts at 1 and grows by rowHeight for each row.
    */
   private int rowY;
   /**
    * Font height, read again on every paint.
    */
   private int rowHeight;
   /**
    * Ranges from selectedLimit up to 7; values below 6 draw a highlight bar over their row.
    */
   private int mode;
   /**
    * Count of the names that match the prefix, set by the last paint and recounted by FIRE; DOWN
    * uses it to stop the cursor.
    */
   private int lineCount;
   private int litres;
   private int remaining;
   /**
    * showRefill does not reset this for a new entry, so a new entry starts from whatever value the
    * field last held.
    */
   int mileage;
   private int trackKm;
   private int segmentDistance;
   private int price;
   private int dayOfMonth;
   /**
    * Packed as in Refill: the day in the low five bits, plus the month index times 32, plus the
    * year count times 384.
    */
   private short date;
   /**
    * Topmost reachable mode: -1 for an existing refill, which makes the date row selectable, and 0
    * for a new one.
    */
   private int selectedLimit;
   public String title;
   private Refill refill;
   private boolean nameListOpen;
   // The length of the typed text that the listed names begin with; 0 lists them all.
   private int prefixLength;
   /**
    * Position, among the matching names, of the first one shown in the popup.
    */
   private int scrollTop;
   /**
    * Position, among the matching names, of the highlighted one.
    */
   private int cursor;
   /**
    * Popup rows, set in paint to the screen height in rows minus 3.
    */
   private int visibleRows;
   /**
    * Month lengths indexed by month index; the date keys rewrite February's entry for each year
    * they step through.
    */
   private int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

   public FuelScreen(fuelControl midlet) {
      this.midlet = midlet;

      try {
         // Goes full screen only when the midlet's fullScreenMode is 2; a failure here leaves the
         // normal canvas in place.
         if (this.midlet.fullScreenMode == 2) {
            this.setFullScreenMode(true);
         }
      } catch (Exception e) {
      }

      this.nameListOpen = false;
      this.mileage = 0;
      this.display = Display.getDisplay(this.midlet);
   }

   public final void showRefill(Refill refill) {
      this.mode = 0;
      this.refill = refill;
      // No refill means a new entry. Defaults are the last refill's values, and selectedLimit 0
      // keeps the date row out of reach because the date is set when the entry is saved.
      if (this.refill == null) {
         this.title = "(пусто)";
         this.litres = this.midlet.lastLitres;
         this.remaining = this.midlet.lastRemaining;
         this.price = this.midlet.lastPrice;
         this.segmentDistance = 0;
         this.trackKm = 0;
         this.selectedLimit = 0;
      } else {
         this.date = this.refill.date;
         this.title = this.refill.name;
         this.litres = this.refill.litres;
         this.remaining = this.refill.remaining;
         this.mileage = this.refill.mileage;
         this.price = this.refill.price;
         this.segmentDistance = this.refill.segmentDistance;
         this.trackKm = this.refill.trackKm;
         this.selectedLimit = -1;
      }

      this.display.setCurrent(this);
   }

   protected final void paint(Graphics graphics) {
      this.width = this.getWidth();
      this.height = this.getHeight();
      this.rowHeight = this.midlet.font.getFontHeight();
      graphics.setColor(14600414);
      graphics.fillRect(0, 0, this.width, this.height);
      graphics.setColor(4590);
      graphics.drawRect(0, 0, this.width - 1, this.height - 1);
      if (this.mode < 6) {
         graphics.setColor(14505301);
         // The bar is drawn at 2 + rowHeight * (mode + 1), so mode -1 lands on the header at y 2
         // and mode 0 on the name row one row lower.
         graphics.fillRect(1, 2 + this.rowHeight * this.mode + this.rowHeight, this.width - 4, this.rowHeight);
      }

      graphics.setColor(0);
      BitmapFont font = this.midlet.font;
      this.rowY = 1;
      // The date is shown only for an existing refill: date 143 gives day 143 % 32 = 15 and month
      // 143 % 384 / 32 + 1 = 5, and the year is 6 plus date / 384 in two digits.
      font.drawString(graphics, 2, this.rowY, "Заправка " + (this.refill == null ? "" : fuelControl.twoDigits(this.date % 32) + "." + fuelControl.twoDigits(this.date % 384 / 32 + 1) + "." + fuelControl.twoDigits(6 + this.date / 384)), 5, 1);
      font.drawString(graphics, 2, this.rowY += this.rowHeight, this.title, 5, 1);
      font.drawString(graphics, 2, this.rowY += this.rowHeight, "Залито: " + fuelControl.formatFixed(this.litres, 100) + " литров", 5, 1);
      font.drawString(graphics, 2, this.rowY += this.rowHeight, "По цене: " + fuelControl.formatFixed(this.price, 100), 5, 1);
      font.drawString(graphics, 2, this.rowY += this.rowHeight, "Пробег: " + this.mileage, 5, 1);
      font.drawString(graphics, 2, this.rowY += this.rowHeight, "Остаток: " + this.remaining + " литров", 5, 1);
      font.drawString(graphics, 2, this.rowY += this.rowHeight, "По трассе: " + this.trackKm + " км.", 5, 1);
      // The buttons sit below the last row, and the flag is true for the button whose mode is
      // selected.
      this.midlet.drawFramedText(graphics, 10, this.rowY += this.rowHeight + 2, this.width - 20, this.rowHeight + 6, this.mode == 6, "ОК");
      this.midlet.drawFramedText(graphics, 10, this.rowY += this.rowHeight + 8, this.width - 20, this.rowHeight + 6, this.mode == 7, "Отмена");
      if (this.nameListOpen) {
         // A 160 pixel screen with 11 pixel rows gives 160 / 11 - 3 = 11 rows, a 121 pixel list
         // and a popup top of (160 - 121) / 2 - 5 = 14.
         this.visibleRows = this.height / this.rowHeight - 3;
         int popupHeight = this.visibleRows * this.rowHeight;
         int popupTop = (this.height - popupHeight) / 2 - 5;
         graphics.setColor(12634367);
         graphics.fillRoundRect(10, popupTop, this.width - 20, popupHeight + 10, 5, 5);
         graphics.setColor(14505301);
         graphics.drawRoundRect(10, popupTop, this.width - 20, popupHeight + 10, 5, 5);
         // The highlight follows the cursor's place within the scrolled window.
         graphics.fillRect(13, popupTop + 7 + (this.cursor - this.scrollTop) * this.rowHeight, this.width - 28, this.rowHeight);
         graphics.setColor(255);
         font.setAlignment(5, 1);
         int item = 0;

         for(this.lineCount = 0; item < this.midlet.summaries.count; ++item) {
            // Matching is case-sensitive over the first prefixLength chars, and a name shorter
            // than the prefix never matches.
            if (!this.midlet.summaries.getSummary(item).name.regionMatches(false, 0, this.title, 0, this.prefixLength)) continue;
            // Only names inside the window that starts at scrollTop are drawn, but every match is
            // counted.
            if (this.lineCount >= this.scrollTop && this.lineCount - this.scrollTop < this.visibleRows) {
               font.drawText(graphics, 14, popupTop + 6 + (this.lineCount - this.scrollTop) * this.rowHeight, this.midlet.summaries.getSummary(item).name);
            }

            ++this.lineCount;
         }

         // With no match the popup closes, and the repaint redraws the screen without it.
         if (this.lineCount == 0) {
            this.nameListOpen = false;
            this.repaint();
         }

         fuelControl.drawBars(graphics, this.width - 15, popupTop + 6, popupHeight, this.lineCount, this.visibleRows, this.scrollTop);
      }

   }

   public final void keyPressed(int keyCode) {
      // Each digit shifts the value one decimal place left.
      if (this.mode == 1 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         // Litres keep their last four digits, so 1234 followed by 5 gives 12345 % 10000 = 2345,
         // which fits the two bytes the record gives them.
         this.litres = (this.litres * 10 + keyCode - KEY_NUM0) % 10000;
      } else if (this.mode == 2 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         this.price = (this.price * 10 + keyCode - KEY_NUM0) % 10000;
      } else if (this.mode == 3 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         this.mileage = this.mileage * 10 + keyCode - KEY_NUM0;
      } else if (this.mode == 4 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         // Remaining keeps two digits, which fits the single byte it is stored in.
         this.remaining = (this.remaining * 10 + keyCode - KEY_NUM0) % 100;
      } else if (this.mode == 5 && keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
         this.trackKm = this.trackKm * 10 + keyCode - KEY_NUM0;
         // Going over 1000 keeps the last three digits, so 999 followed by 9 gives 9999 % 1000 =
         // 999, while exactly 1000 stays.
         if (this.trackKm > 1000) {
            this.trackKm %= 1000;
         }
      } else {
         keys:
         switch(keyCode) {
         // '#' deletes the last mileage digit.
         case KEY_POUND:
            if (this.mode == 3) {
               this.mileage /= 10;
            }
            break;
         default:
            switch(this.getGameAction(keyCode)) {
            case UP:
               if (this.nameListOpen) {
                  if (this.cursor > 0) {
                     --this.cursor;
                     if (this.scrollTop > this.cursor) {
                        --this.scrollTop;
                     }
                  }
                  break;
               } else {
                  // Up stops at selectedLimit; from the topmost reachable row it wraps to Cancel
                  // (7).
                  if (this.mode > this.selectedLimit) {
                     --this.mode;
                  } else {
                     this.mode = 7;
                  }
                  break;
               }
            case LEFT:
               // Left and right step the packed date by one and skip any value that is not a real
               // day.
               if (this.mode == -1) {
                  // From 65 (month index 2, day 1), one step left visits 64 (day 0), then 63 to 61
                  // (days 31 to 29, past February's 28), and stops at 60, day 28 of month index 1.
                  do {
                     --this.date;
                     // February has 29 days when the packed year count plus 2 is a multiple of 4.
                     this.daysInMonth[1] = (this.date / 384 + 2) % 4 == 0 ? 29 : 28;
                     this.dayOfMonth = this.date % 32;
                  } while(this.dayOfMonth == 0 || this.daysInMonth[this.date % 384 / 32] < this.dayOfMonth);
               }
               break;
            case RIGHT:
               if (this.mode == -1) {
                  do {
                     ++this.date;
                     this.daysInMonth[1] = (this.date / 384 + 2) % 4 == 0 ? 29 : 28;
                     this.dayOfMonth = this.date % 32;
                  } while(this.dayOfMonth == 0 || this.daysInMonth[this.date % 384 / 32] < this.dayOfMonth);
               }

               // Right on the name row opens the list of the known names that begin with the typed
               // text, or of all of them for "(пусто)", if there are any.
               if (this.mode == 0 && this.midlet.summaries.count > 0) {
                  this.prefixLength = 0;
                  if (this.title.compareTo("(пусто)") != 0) {
                     this.prefixLength = this.title.length();
                  }

                  this.nameListOpen = true;
                  this.cursor = 0;
                  this.scrollTop = 0;
               }
               break;
            case DOWN:
               if (this.nameListOpen) {
                  // DOWN stops the cursor at the last match counted by paint, and scrolls once the
                  // cursor passes the window's last row.
                  if (this.cursor < this.lineCount - 1) {
                     ++this.cursor;
                     if (this.cursor - this.scrollTop > this.visibleRows - 1) {
                        ++this.scrollTop;
                     }
                  }
                  break;
               } else {
                  // Leaving the mileage row of a new entry estimates remaining: lastLitres 500,
                  // lastRemaining 20, 300 km past lastMileage and consumptionRate 60 give (500 +
                  // 2000 - 1800) / 100 = 7.
                  if (this.refill == null && this.mode == 3) {
                     this.remaining = (this.midlet.lastLitres + this.midlet.lastRemaining * 100 - (this.mileage - this.midlet.lastMileage) * this.midlet.consumptionRate / 10) / 100;
                  }

                  // Down wraps from Cancel back to selectedLimit.
                  if (this.mode < 7) {
                     ++this.mode;
                  } else {
                     this.mode = this.selectedLimit;
                  }
                  break;
               }
            case FIRE:
               if (this.nameListOpen) {
                  int item = 0;

                  // Takes the listed name at cursor; lineCount is recounted on the way.
                  for(this.lineCount = 0; item < this.midlet.summaries.count; ++item) {
                     if (!this.midlet.summaries.getSummary(item).name.regionMatches(false, 0, this.title, 0, this.prefixLength)) continue;
                     if (this.lineCount++ == this.cursor) {
                        this.title = this.midlet.summaries.getSummary(item).name;
                        break;
                     }
                  }

                  this.nameListOpen = false;
                  break;
               } else {
                  switch(this.mode) {
                  case 0:
                     // FIRE on the name row hands the name to refillForm's text field and shows
                     // that form.
                     this.midlet.refillForm.amountField.setString(this.title);
                     this.display.setCurrent(this.midlet.refillForm);
                     break keys;
                  case 3:
                     this.mileage /= 10;
                     break keys;
                  case 6:
                     // Record layout: name length, UTF-8 name, mileage (4 bytes), litres (2), remaining (1),
                     // date (2), price (2), track km (2).
                     if (this.refill != null) {
                        // The edited values go back into the shown Refill first; then the list
                        // entry at selectedIndex is rewritten to the store.
                        this.refill.litres = this.litres;
                        this.refill.remaining = this.remaining;
                        this.refill.mileage = this.mileage;
                        this.refill.trackKm = this.trackKm;
                        this.refill.segmentDistance = this.segmentDistance;
                        this.refill.price = this.price;
                        this.refill.date = this.date;
                        StatsCanvas menu = this.midlet.mainMenu;
                        Refill stored = (Refill)menu.records.elementAt(menu.selectedIndex);

                        try {
                           // The store is named "data" followed by the control's storeNumber, is
                           // created if absent, and is kept open only for this write.
                           menu.dataStore = RecordStore.openRecordStore("data" + menu.control.storeNumber, true);
                        } catch (RecordStoreException e) {
                        }

                        stored.name = this.title;

                        byte[] nameBytes;
                        try {
                           nameBytes = stored.name.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                           nameBytes = this.title.getBytes();
                        }

                        int length = nameBytes.length;
                        byte[] record = new byte[length + 14];
                        record[0] = (byte)length;
                        System.arraycopy(nameBytes, 0, record, 1, length);
                        record[length + 1] = (byte)(stored.mileage >> 24);
                        record[length + 2] = (byte)(stored.mileage >> 16);
                        record[length + 3] = (byte)(stored.mileage >> 8);
                        record[length + 4] = (byte)stored.mileage;
                        record[length + 5] = (byte)(stored.litres >> 8);
                        record[length + 6] = (byte)stored.litres;
                        record[length + 7] = (byte)stored.remaining;
                        record[length + 8] = (byte)(stored.date >> 8);
                        record[length + 9] = (byte)stored.date;
                        record[length + 10] = (byte)(stored.price >> 8);
                        record[length + 11] = (byte)stored.price;
                        record[length + 12] = (byte)(stored.trackKm >> 8);
                        record[length + 13] = (byte)stored.trackKm;

                        try {
                           // Record ids are list positions plus one, so the entry at selectedIndex
                           // 0 is record 1.
                           menu.dataStore.setRecord(menu.selectedIndex + 1, record, 0, record.length);
                        } catch (RecordStoreException e) {
                           // A failed write leaves the list showing what the store still holds.
                           try {
                              menu.records.setElementAt(new Refill(menu.dataStore.getRecord(menu.selectedIndex + 1)), menu.selectedIndex);
                           } catch (RecordStoreException e2) {
                           }
                        }

                        try {
                           // Free space is read before the store is closed and dataStore is
                           // cleared.
                           menu.freeBytes = menu.dataStore.getSizeAvailable();
                           menu.dataStore.closeRecordStore();
                        } catch (RecordStoreException e) {
                        }

                        menu.dataStore = null;
                        menu.startRecalculation();
                     } else {
                        StatsCanvas menu = this.midlet.mainMenu;
                        // The new Refill takes today's packed date from its constructor, and the
                        // record copies that date.
                        Refill added = new Refill(this.title, this.litres, this.mileage, this.remaining, this.price, this.trackKm);
                        // The entry joins the list before the write and is taken out again if the
                        // write fails.
                        menu.records.addElement(added);

                        try {
                           menu.dataStore = RecordStore.openRecordStore("data" + menu.control.storeNumber, true);
                        } catch (RecordStoreException e) {
                        }

                        try {
                           // recordCount becomes the store's count plus one for the record being
                           // added, or 1 if the store did not open.
                           menu.recordCount = menu.dataStore.getNumRecords();
                        } catch (RecordStoreNotOpenException e) {
                           menu.recordCount = 0;
                        }

                        ++menu.recordCount;

                        byte[] nameBytes;
                        try {
                           nameBytes = this.title.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                           nameBytes = this.title.getBytes();
                        }

                        int length = nameBytes.length;
                        byte[] record = new byte[length + 14];
                        record[0] = (byte)length;
                        System.arraycopy(nameBytes, 0, record, 1, length);
                        record[length + 1] = (byte)(this.mileage >> 24);
                        record[length + 2] = (byte)(this.mileage >> 16);
                        record[length + 3] = (byte)(this.mileage >> 8);
                        record[length + 4] = (byte)this.mileage;
                        record[length + 5] = (byte)(this.litres >> 8);
                        record[length + 6] = (byte)this.litres;
                        record[length + 7] = (byte)this.remaining;
                        record[length + 8] = (byte)(added.date >> 8);
                        record[length + 9] = (byte)added.date;
                        record[length + 10] = (byte)(this.price >> 8);
                        record[length + 11] = (byte)this.price;
                        record[length + 12] = (byte)(this.trackKm >> 8);
                        record[length + 13] = (byte)this.trackKm;

                        try {
                           menu.dataStore.addRecord(record, 0, record.length);
                        } catch (RecordStoreException e) {
                           // A refill the store did not take leaves the list too.
                           menu.records.removeElement(added);
                           --menu.recordCount;
                        }

                        try {
                           menu.freeBytes = menu.dataStore.getSizeAvailable();
                           menu.dataStore.closeRecordStore();
                        } catch (RecordStoreException e) {
                        }

                        menu.dataStore = null;
                        menu.startRecalculation();
                     }
                     break;
                  case 7:
                     // Cancel saves nothing and, like OK, returns to mainMenu.
                     break;
                  default:
                     // Other rows ignore FIRE and stay on this screen.
                     break keys;
                  }

                  this.display.setCurrent(this.midlet.mainMenu);
               }
            }
         }
      }

      this.repaint();
   }
}
