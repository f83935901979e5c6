/*
 * Edits one refuel entry on a hand-drawn screen. setRecord loads an existing RefuelRecord, or
 * defaults for a new entry, into working fields and shows the canvas. keyPressed then edits those
 * fields row by row and repaints. Nothing reaches the record until OK, which writes the fields
 * back through recordsCanvas.updateRecord or creates an entry with addRecord; Cancel and the menu
 * key leave without saving. The title can be picked from a popup over midlet.historyList or typed
 * in titleForm.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class RefuelEditCanvas extends Canvas {

    private Display display;
    private fuelControl midlet;
    private int width;
    private int height;
    private int rowY;
    private int rowHeight;
    /**
     * Focused row: -1 is the date header (loaded records only), 0 title, 1 liters, 2 price, 3
     * total, 4 odometer, 5 remainder, 6 highway distance, 7 the OK button and 8 the Cancel button.
     */
    private int focusRow;

    /**
     * Number of history entries counted by the last paint or FIRE pass; DOWN in the popup stops at
     * itemCount - 1.
     */
    private int itemCount;
   
    private int liters;


    private int remainder;

    private int distance;

    /**
     * Copied from record.periodLiters on load and written back unchanged on OK; no key edits it.
     */
    private int startTrack;

    private int price;

    private int day;


    /**
     * Recomputed as liters * price / 100 whenever liters or price change; on row 3 it is typed
     * directly and drives liters instead.
     */
    private int total;

    /**
     * Lowest row the cursor may reach: 0 for a new entry, -1 for a loaded record so the date
     * header can be edited.
     */
    private int minFocus;

    /**
     * First history entry shown in the popup; scrolling keeps selectedRow between scrollTop and
     * scrollTop + visibleRows - 1.
     */
    private int scrollTop;

    int odometer;


    private int selectedRow;
    private int visibleRows;

    /**
     * Stepped by LEFT and RIGHT on row -1 and stored into record.date on OK; a new entry never
     * sets it.
     */
    private short encodedDate;

    public String title;

    private RefuelRecord record;

    /**
     * While true, UP, DOWN, FIRE and the menu key act on the popup instead of the rows.
     */
    private boolean selecting;


    /**
     * Before each date check, February's entry is overwritten with 29 or 28 depending on the year
     * part.
     */
    private int[] daysInMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public RefuelEditCanvas(final fuelControl midlet) {
        this.midlet = midlet;

        // Full-screen is only requested when displayMode is 2; a refusal from the device is
        // ignored.
        try {
            if (this.midlet.displayMode == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception e) {
        }

        selecting = false;
        odometer = 0;

        display = Display.getDisplay(this.midlet);
    }

    /**
     * Opens the editor, and it must be called first: only here are record, the working fields and
     * the current display set. Focus starts on the title row.
     */
    public final void setRecord(final RefuelRecord record) {
        focusRow = 0;

        this.record = record;

        if (this.record == null) {
            title = new String("(пусто)");
            liters = midlet.initialLiters;
            remainder = midlet.initialRemainder;
            price = midlet.initialPrice;
            startTrack = 0;
            distance = 0;
            minFocus = 0;
            total = liters * price / 100;
        } else {
            encodedDate = this.record.date;
            title = this.record.title;
            liters = this.record.liters;
            remainder = this.record.remainder;
            odometer = this.record.odometer;
            price = this.record.price;
            startTrack = this.record.periodLiters;
            distance = this.record.highwayDistance;
            // Existing records also allow editing the date row
            minFocus = -1;
            total = liters * price / 100;
        }

        display.setCurrent(this);
    }

    protected final void paint(final Graphics g) {

        width = this.getWidth();
        height = this.getHeight();
        rowHeight = midlet.fontRenderer.getLineHeight();

        g.setColor(0xDEC8DE);
        g.fillRect(0, 0, width, height);
        g.setColor(0x11EE);
        g.drawRect(0, 0, width - 1, height - 1);

        // Buttons show focus themselves, so only data rows get a bar. Its y of rowHeight + 2 +
        // focusRow * rowHeight puts row 0 on the title line and row -1 on the header at y 2.
        if (focusRow < 7) {
            g.setColor(0xCC5555);
            g.fillRect(1, rowHeight + 2 + focusRow * rowHeight, width - 4, rowHeight);
        }

        g.setColor(0);

        // Header with packed date: day % 32, month in steps of 32, year in steps of 384
        rowY = 1;

        // Example: encodedDate 390 gives day 390 % 32 = 6, month (390 % 384) / 32 + 1 = 1 and year
        // part 6 + 390 / 384 = 7. A new entry shows no date.
        midlet.fontRenderer.drawAligned(g, 2, rowY, new StringBuffer().append("Заправка ").append(record == null ? ("") : (new StringBuffer().append(fuelControl.formatPart(encodedDate % 32)).append(".").append(fuelControl.formatPart((encodedDate % 384) / 32 + 1)).append(".").append(fuelControl.formatPart(6 + encodedDate / 384)).toString())).toString(), 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, title, 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, new StringBuffer().append("Залито: ").append(fuelControl.formatAmount(liters, 100)).append(" литров").toString(), 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, new StringBuffer("По цене: ").append(fuelControl.formatAmount(price, midlet.scale)).toString(), 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, new StringBuffer("На сумму: ").append(fuelControl.formatAmount(total, midlet.scale)).toString(), 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, new StringBuffer().append("Пробег: ").append(odometer).toString(), 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, new StringBuffer().append("Остаток: ").append(remainder).append(" литров").toString(), 5, 1);
        midlet.fontRenderer.drawAligned(g, 2, rowY += rowHeight, new StringBuffer().append("По трассе: ").append(distance).append(" км.").toString(), 5, 1);

        midlet.drawButton(g, 10, rowY += rowHeight + 2, width - 20, rowHeight + 6, focusRow == 7, "ОК");
        midlet.drawButton(g, 10, rowY += rowHeight + 8, width - 20, rowHeight + 6, focusRow == 8, "Отмена");

        // Title selection list
        if (selecting) {

            // The popup is three rows shorter than the screen and centred vertically; the
            // highlight sits in slot selectedRow - scrollTop.
            visibleRows = height / rowHeight - 3;
            final int fullHeight = visibleRows * rowHeight;
            final int y = (height - fullHeight) / 2 - 5;
            g.setColor(0xC0C8FF);
            g.fillRoundRect(10, y, width - 20, fullHeight + 10, 5, 5);
            g.setColor(0xCC5555);
            g.drawRoundRect(10, y, width - 20, fullHeight + 10, 5, 5);

            g.fillRect(13, y + 7 + (selectedRow - scrollTop) * rowHeight, width - 28, rowHeight);
            g.setColor(0xFF);

            midlet.fontRenderer.setHorizontalAlign(5, 1);

            int r;

            itemCount = 0;
            final HistoryList list = midlet.historyList;

            // Every entry is counted, but only those in the scrollTop window are drawn, so
            // itemCount ends equal to the list size.
            for (r = 0; r < list.size; r++) {
                if ((itemCount >= scrollTop) && ((itemCount - scrollTop) < visibleRows)) {
                    final String title = midlet.historyList.entryAt(r).title;
                    midlet.fontRenderer.drawText(g, 14, y + 6 + rowHeight * (itemCount - scrollTop), title);

                }
                itemCount++;
            }
            // An empty list closes the popup on the next paint.
            if (itemCount == 0) {
                selecting = false;
                repaint();
            }

            final int yPosition = y + 6;
            fuelControl.drawScrollBar(g, width - 15, yPosition, visibleRows * rowHeight, itemCount, visibleRows, scrollTop);

        }

    }

    
    public final void keyPressed(final int keyCode) {

        // A menuKeyCode of -1 means no menu key is set. The menu key closes an open popup, and
        // otherwise returns to recordsCanvas without saving.
        if ((midlet.menuKeyCode != -1) && (midlet.menuKeyCode == keyCode)) {
            if (selecting == true) {
                selecting = false;
            } else {
                display.setCurrent(midlet.recordsCanvas);
            }
        } else if ((focusRow == 1) && ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))) {
            // Digits shift in from the right and the oldest one drops: 1234 then 5 gives 12345 %
            // 10000 = 2345.
            liters = (liters * 10 + keyCode - Canvas.KEY_NUM0) % 10000;
            total = liters * price / 100;
        } else if ((focusRow == 2) && ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))) {
            price = (price * 10 + keyCode - Canvas.KEY_NUM0) % 10000;
            total = liters * price / 100;
        } else if ((focusRow == 3) && ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))) {
            // Digits enter at the unit of midlet.scale. With scale 100 and total 500, key 3 gives
            // (5000 / 100 + 3) * 100 = 5300. Liters is then derived back from price, which is
            // skipped when price is 0 so nothing divides by zero.
            total = (total * 10 / midlet.scale + keyCode - Canvas.KEY_NUM0) * midlet.scale;
            if (price > 0) {
                liters = total * 100 / price;
            }
        } else if ((focusRow == 4) && ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))) {
            odometer = odometer * 10 + keyCode - Canvas.KEY_NUM0;
        } else if ((focusRow == 5) && ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))) {
            // Only the last two digits are kept.
            remainder = (remainder * 10 + keyCode - Canvas.KEY_NUM0) % 100;
        } else if ((focusRow == 6) && ((keyCode >= Canvas.KEY_NUM0) && (keyCode <= Canvas.KEY_NUM9))) {
            distance = distance * 10 + keyCode - Canvas.KEY_NUM0;
            // Only values above 1000 wrap: 999 then 9 gives 9999 % 1000 = 999, and 100 then 5
            // gives 5. Exactly 1000 stays.
            if (distance > 1000) {
                distance %= 1000;
            }
        } else {
            switch (keyCode) {
                case Canvas.KEY_POUND: {
                    if (focusRow == 3) {
                        // Removes the last digit at the scale unit: with scale 100, 5300 / 10 /
                        // 100 * 100 = 500.
                        total = total / 10 / midlet.scale * midlet.scale;
                        if (price > 0) {
                            liters = total * 100 / price;
                        }
                    } else if (focusRow == 4) {
                        odometer /= 10;
                    }
                    break;
                }
                default: {
                    switch (getGameAction(keyCode)) {
                        case Canvas.UP: {
                            if (selecting == true) {
                                if (selectedRow > 0) {
                                    selectedRow--;
                                    // The window scrolls up when the selection passes its top.
                                    if (scrollTop > selectedRow) {
                                        scrollTop--;
                                    }
                                }
                            } else {
                                // The cursor wraps from minFocus to Cancel, and DOWN wraps from
                                // Cancel back to minFocus.
                                if (focusRow > minFocus) {
                                    focusRow--;
                                } else {
                                    focusRow = 8;
                                }
                            }
                            break;
                        }
                        case Canvas.DOWN: {
                            if (selecting == true) {
                                if (selectedRow < (itemCount - 1)) {
                                    selectedRow++;
                                    if ((selectedRow - scrollTop) > (visibleRows - 1)) {
                                        scrollTop++;
                                    }
                                }
                            } else {
                                // For a new entry, moving down from row 3 estimates the remainder:
                                // the initial amounts minus the fuel used since
                                // midlet.lastOdometer at consumptionRate, integer-divided by 100.
                                if (record == null) {
                                    if (focusRow == 3) {
                                        remainder = (midlet.initialLiters + midlet.initialRemainder * 100 - (odometer - midlet.lastOdometer) * midlet.consumptionRate / 10) / 100;
                                    }
                                }
                                if (focusRow < 8) {
                                    focusRow++;
                                } else {
                                    focusRow = minFocus;
                                }
                            }
                            break;
                        }
                        case Canvas.RIGHT: {
                            // Steps one unit, then keeps stepping past day 0 and past days beyond
                            // the month's length, recomputing February each time. Example: 28
                            // February at encodedDate 60 moves through 61 to 64 to reach 65, day 1
                            // of month index 2.
                            if (focusRow == -1) {
                                do {
                                    encodedDate++;
                                    daysInMonth[1] = (((encodedDate / 384) + 2) % 4) == 0 ? 29 : 28;
                                    day = encodedDate % 32;
                                } while ((day == 0) || (daysInMonth[(encodedDate % 384) / 32] < day));
                            }
                            if (focusRow == 0) {
                                // Turn on title selection
                                final HistoryList list = midlet.historyList;
                                // The popup opens only when there are history entries.
                                if (list.size > 0) {
                                    selecting = true;
                                    selectedRow = 0;
                                    scrollTop = 0;
                                }
                            }
                            break;
                        }
                        case Canvas.LEFT: {
                            if (focusRow == -1) {
                                do {
                                    encodedDate--;
                                    daysInMonth[1] = (((encodedDate / 384) + 2) % 4) == 0 ? 29 : 28;
                                    day = encodedDate % 32;
                                } while ((day == 0) || (daysInMonth[(encodedDate % 384) / 32] < day));
                            }
                            break;
                        }
                        case Canvas.FIRE: {
                            if (selecting == true) {
                                // Every entry is counted, so the walk stops at entry selectedRow
                                // and copies its title.
                                int r = 0;
                                itemCount = 0;
                                final HistoryList list = midlet.historyList;
                                for (; r < list.size; r++) {
                                    if ((itemCount++) == selectedRow) {
                                        title = new String(midlet.historyList.entryAt(r).title);
                                        break;
                                    }
                                }
                                selecting = false;
                            } else {
                                switch (focusRow) {
                                    case 0:
                                        // Passes the current title to the text form, whose OK
                                        // stores the new text through midlet.paramsScreen.
                                        midlet.titleForm.input.setString(title);
                                        display.setCurrent(midlet.titleForm);
                                        break;
                                    case 3:
                                        total = total / 10 / midlet.scale * midlet.scale;
                                        if (price > 0) {
                                            liters = total * 100 / price;
                                        }
                                        break;
                                    case 4:
                                        odometer /= 10;
                                        break;
                                    case 7:
                                        // Writes every working field into the loaded record, or
                                        // adds a new record, then falls through to case 8 to
                                        // return to the records screen.
                                        if (record != null) {
                                            record.liters = liters;
                                            record.remainder = remainder;
                                            record.odometer = odometer;
                                            record.highwayDistance = distance;
                                            record.periodLiters = startTrack;
                                            record.price = price;
                                            record.date = encodedDate;
                                            record.title = new String(title);
                                            midlet.recordsCanvas.updateRecord(record);
                                        } else {
                                            midlet.recordsCanvas.addRecord(title, liters, odometer, remainder, distance, price, 0, "");
                                        }
                                    case 8:
                                        display.setCurrent(midlet.recordsCanvas);
                                        break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        // Every key, handled or not, causes a repaint.
        repaint();
    }
}
