/*
 * Keeps every fuel and service record in memory in allRecords, mirrored in an MIDP record store
 * named "data" plus app.storeIndex, and draws and drives the main screen over those records. The
 * constructor loads the store once. addRecord and updateRecord encode a single record with
 * encodeRecord and write it. A delete rewrites every remaining record into a fresh store under the
 * next index and then drops the old one, so a store is only ever appended to and never has single
 * records removed. Each change ends in startRecalculation; while recalcOpen stays true, keys are
 * ignored and paint shows a progress box. paint draws one of four screens picked by screenMode,
 * plus menu, delete and reminder overlays, and keyPressed changes the cursors, modes and flags
 * that paint reads, then repaints.
 */
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordsCanvas extends Canvas {

    /**
     * Shared application object: paint and keyPressed take settings, the font renderer, the forms,
     * the other canvases and the reminder lists from it.
     */
    fuelControl app;
    /**
     * Selects the screen paint draws: 0 statistics, 1 refuel list, 2 works list, 9 consumption
     * list; LEFT and RIGHT cycle 0, 1 and 2, and only the menu enters 9.
     */
    private int screenMode;
    int extraRow;
    int extraCol;
    int extraCount;
    int extraIndex;
    private boolean menuOpen;
    /**
     * While true, keyPressed returns at once and paint draws the progress box; startRecalculation
     * sets it, and it is package-visible so other code can clear it.
     */
    boolean recalcOpen;
    /**
     * True while the delete dialog (mode 0) or the delete confirmation (modes 1 and 2) is shown;
     * it blocks the menu key and redirects the arrow keys and FIRE.
     */
    private boolean actionMenuOpen;
    /**
     * Recomputed at the start of every paint from the chosen font set, so keyPressed uses the
     * value from the last paint.
     */
    private int lineHeight;
    /**
     * Row of the seven-item menu, kept in 0..6 by wrapping in both directions.
     */
    private int menuCursor;
    private int dialogCursor;
    /**
     * Position of the first shown list row; rows count from the end of the vector, so row 0 is the
     * last element.
     */
    private int scrollOffset;
    /**
     * Highlighted list row, counted the same way as scrollOffset; keyPressed keeps it within
     * scrollOffset .. scrollOffset + visibleRows - 1.
     */
    private int selectedRow;
    /**
     * Rows that fit in a list screen; each row uses two text lines, so this is half of
     * statsVisibleRows.
     */
    private int visibleRows;
    /**
     * First entry of app.recordList2 shown in mode 9; DOWN stops at count minus statsVisibleRows.
     */
    private int statsScroll;
    private int statsVisibleRows;
    /**
     * Number of leading blocks the statistics screen skips; each block is a label line plus a
     * value line.
     */
    private int statsPage;
    /**
     * Set to 0 by paint when the line after the last drawn one would fall below the screen, and to
     * 1 otherwise; DOWN advances statsPage only while it is 0.
     */
    private int hasMoreLines;
    private int screenWidth;
    private int screenHeight;
    private int textY;
    private int centerX;
    /**
     * Shared loop counter used by the constructor, paint and keyPressed, so these loops must not
     * be nested in one another.
     */
    private int loopIndex;
    private int listSize;
    /**
     * Free space of the store as last reported by getSizeAvailable before a close; shown on the
     * statistics screen.
     */
    private int freeBytes;
    /**
     * Number of oldest refuel records the mode-0 delete dialog removes; starts at 1, LEFT never
     * takes it below 1, and the delete clamps it to the list size.
     */
    private int detailIndex;
    /**
     * Button picked in the mode 1 and 2 delete confirmation: LEFT sets 1, RIGHT sets 2, and only 1
     * makes FIRE delete.
     */
    private int pendingAction;
    /**
     * Every record in the order it sits in the current store, so element i is stored under record
     * ID i + 1.
     */
    Vector allRecords;
    Vector refuelRecords;
    Vector repairRecords;
    /**
     * Number of records believed to be in the store; updateRecord searches only this many elements
     * of allRecords.
     */
    int recordCount;
    int totalLitres;
    int totalCost;
    int percentValue;
    int totalDistance;
    int totalFuel;
    int shownCount;
    int odometerBase;
    int avgConsumption;
    private RecordStore store;
    /**
     * Open only while a delete rewrites the records into the new store.
     */
    private RecordStore tempStore;
    RefuelForm worker;
    /**
     * Reused as the scratch buffer for one record's bytes while loading and rewriting.
     */
    private byte[] recordBuffer;
    Calendar calendar;
    /**
     * Entries 0 and 4 are empty here and are filled by paint to suit the current screen before the
     * menu is drawn.
     */
    private String[] actionLabels = new String[] {
        "", "Статистика", "Минимум", "Настройки", "", "об Авторе", "Выход"
    };
    /**
     * Entries 1 and 2 are filled by paint with the range to delete and the date of its last
     * record; entry 0 is the cancel row.
     */
    private String[] dialogLabels = new String[] {
        "Отмена", "", ""
    };

    /**
     * Loads every stored record into allRecords. The store is opened only for this, and afterwards
     * store is reset to null, as in every other method that writes.
     */
    RecordsCanvas(fuelControl app) {
        this.app = app;
        allRecords = new Vector();
        refuelRecords = new Vector();
        repairRecords = new Vector();
        try {
            // Full-screen mode is asked for only when that setting is 2; any exception from the
            // call is ignored, so the canvas still works without it.
            if (app.fullScreenChoice == 2) {
                setFullScreenMode(true);
            }
        } catch (Exception ex) {}
        screenMode = 0;
        scrollOffset = 0;
        statsPage = 0;
        hasMoreLines = 0;
        detailIndex = 1;
        menuOpen = false;
        recalcOpen = false;
        try {
            // The second argument creates the store when it does not exist yet, so a first run
            // starts with zero records.
            store = RecordStore.openRecordStore(
                new StringBuffer().append("data").append(app.storeIndex).toString(), true);
        } catch (RecordStoreException ex) {}
        try {
            // If the store is not open the count falls back to 0, and the loop below reads
            // nothing.
            recordCount = store.getNumRecords();
        } catch (RecordStoreNotOpenException ex) {
            recordCount = 0;
        }
        loopIndex = 1;
        // Reads IDs 1 to recordCount in order; this matches the store only because records are
        // never deleted one by one, and a delete builds a fresh store instead.
        while (loopIndex <= recordCount) {
            try {
                recordBuffer = store.getRecord(loopIndex);
                allRecords.addElement(new FuelRecord(recordBuffer));
            } catch (RecordStoreException ex) {
                // A failed read cuts the count to the records already loaded, and the loop then
                // ends: with 5 records and a failure at ID 3, recordCount becomes 2 and loopIndex
                // 4 ends the loop.
                recordCount = loopIndex - 1;
            }
            loopIndex++;
        }
        try {
            // The free space is read before closing, since getSizeAvailable needs an open store.
            freeBytes = store.getSizeAvailable();
            store.closeRecordStore();
        } catch (RecordStoreException ex) {}
        store = null;
    }

    /**
     * Adds a new record to the end of allRecords and of the store, so its list index i keeps
     * matching record ID i + 1, then starts a recalculation.
     */
    public final void addRecord(String title, int odometer, int months, int dateCode, int type,
                                int kmInterval, int state, String brand) {
        FuelRecord record = new FuelRecord(title, odometer, months, dateCode, kmInterval, type,
                                           state, brand);
        allRecords.addElement(record);
        try {
            store = RecordStore.openRecordStore(
                new StringBuffer().append("data").append(app.storeIndex).toString(), true);
        } catch (RecordStoreException ex) {}
        try {
            // recordCount is taken from the store rather than the list and then raised by one for
            // the record being added.
            recordCount = store.getNumRecords();
        } catch (RecordStoreNotOpenException ex) {
            recordCount = 0;
        }
        recordCount++;
        byte[] encoded = encodeRecord(record);
        try {
            store.addRecord(encoded, 0, encoded.length);
        } catch (RecordStoreException ex) {
            // A record the store did not take leaves the list too.
            allRecords.removeElement(record);
            recordCount--;
        }
        try {
            freeBytes = store.getSizeAvailable();
            store.closeRecordStore();
        } catch (RecordStoreException ex) {}
        store = null;
        // Runs even when the write failed, so the totals are rebuilt from whatever allRecords now
        // holds.
        startRecalculation();
    }

    /**
     * Builds the byte form of a record that the FuelRecord byte constructor reads back: title
     * length byte, title bytes, odometer in 4 bytes, months in 2, type in 1, dateCode in 2,
     * kmInterval in 2, state in 2, flag in 1, brand length byte, brand bytes. Multi-byte values
     * are big-endian. A 5-byte title and 3-byte brand give 5 + 16 + 3 = 24 bytes, with the brand
     * starting at offset 21.
     */
    private static byte[] encodeRecord(FuelRecord record) {
        byte[] titleBytes;
        try {
            // UTF-8 keeps Cyrillic text intact; the platform default encoding is used only when
            // UTF-8 is not supported.
            titleBytes = record.title.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            titleBytes = record.title.getBytes();
        }
        byte[] brandBytes;
        try {
            brandBytes = record.brand.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            brandBytes = record.brand.getBytes();
        }
        int titleLength;
        int brandLength;
        // 16 fixed bytes: the two length bytes plus 14 bytes of numeric fields.
        byte[] encoded = new byte[(titleLength = titleBytes.length) + 16 + (brandLength = brandBytes.length)];
        encoded[0] = (byte) titleLength;
        System.arraycopy(titleBytes, 0, encoded, 1, titleLength);
        // Each shift puts the next lower byte in the next slot, so odometer 70000 (0x00011170) is
        // written as 0x00, 0x01, 0x11, 0x70.
        encoded[titleLength + 1] = (byte) (record.odometer >> 24);
        encoded[titleLength + 2] = (byte) (record.odometer >> 16);
        encoded[titleLength + 3] = (byte) (record.odometer >> 8);
        encoded[titleLength + 4] = (byte) record.odometer;
        encoded[titleLength + 5] = (byte) (record.months >> 8);
        encoded[titleLength + 6] = (byte) record.months;
        encoded[titleLength + 7] = (byte) record.type;
        encoded[titleLength + 8] = (byte) (record.dateCode >> 8);
        encoded[titleLength + 9] = (byte) record.dateCode;
        encoded[titleLength + 10] = (byte) (record.kmInterval >> 8);
        encoded[titleLength + 11] = (byte) record.kmInterval;
        encoded[titleLength + 12] = (byte) (record.state >> 8);
        encoded[titleLength + 13] = (byte) record.state;
        encoded[titleLength + 14] = (byte) record.flag;
        encoded[titleLength + 15] = (byte) brandLength;
        System.arraycopy(brandBytes, 0, encoded, titleLength + 16, brandLength);
        return encoded;
    }

    /**
     * Rewrites an edited record in place in the store, keeping its record ID, then starts a
     * recalculation.
     */
    public final void updateRecord(FuelRecord record) {
        int index;
        // Matches by identity, since the form edits the same object that sits in allRecords; the
        // loop leaves index at the position that was found.
        for (index = 0; index < recordCount; index++) {
            FuelRecord existing = (FuelRecord) allRecords.elementAt(index);
            if (existing == record) {
                break;
            }
        }
        try {
            store = RecordStore.openRecordStore(
                new StringBuffer().append("data").append(app.storeIndex).toString(), true);
        } catch (RecordStoreException ex) {}
        byte[] encoded = encodeRecord(record);
        try {
            // Record IDs start at 1 and follow the list order, so list position index is ID index
            // + 1.
            store.setRecord(index + 1, encoded, 0, encoded.length);
        } catch (RecordStoreException ex) {
            // A failed write leaves the list showing what the store still holds.
            try {
                // On a failed write the stored bytes are decoded again and replace the edited
                // object, so the list shows what the store holds.
                allRecords.setElementAt(new FuelRecord(store.getRecord(index + 1)), index);
            } catch (RecordStoreException ex2) {}
        }
        try {
            freeBytes = store.getSizeAvailable();
            store.closeRecordStore();
        } catch (RecordStoreException ex) {}
        store = null;
        startRecalculation();
    }

    /**
     * Each call recomputes sizes, clears the screen and draws one full frame. While a reminder is
     * pending it draws only that message; otherwise it draws the current screen and then the menu,
     * delete and recalculation overlays on top, in that order.
     */
    protected final void paint(Graphics graphics) {
        screenWidth = getWidth();
        centerX = screenWidth / 2;
        screenHeight = getHeight();
        // Font set 8 for choice 1, 9 for choice 2, and 7 otherwise, so an unexpected value still
        // gets a font.
        if (app.fontSizeChoice == 1) {
            app.fontRenderer.loadFontSet(8);
        } else if (app.fontSizeChoice == 2) {
            app.fontRenderer.loadFontSet(9);
        } else {
            app.fontRenderer.loadFontSet(7);
        }
        lineHeight = app.fontRenderer.getLineHeight();
        // Whole text lines that fit under the 2-pixel top and bottom margins: a 320-pixel screen
        // with 16-pixel lines gives 316 / 16 = 19 lines, and visibleRows then becomes 9.
        statsVisibleRows = (screenHeight - 4) / lineHeight;
        visibleRows = statsVisibleRows / 2;
        graphics.setColor(13164254);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(4590);
        graphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);

        // --- Warning messages ---
        if (app.recordList.hasDue || app.recordList.hasSoon) {
            // Shows only the first record whose state is exactly 1 or 2. Once FIRE adds bit 4,
            // that record no longer matches and the next one is shown.
            for (loopIndex = 0; loopIndex < app.recordList.count; loopIndex++) {
                FuelRecord record = app.recordList.recordAt(loopIndex);
                if (record.state == 1 || record.state == 2) {
                    app.drawMessage(graphics, screenWidth - 20,
                        record.state == 1 ? 15628049 : 15658513,
                        1, 1,
                        new StringBuffer()
                            .append(record.state == 1 ? "Необходимо: " : "Скоро: ")
                            .append(record.title).toString());
                    break;
                }
            }
            // If no record matched, the flags are cleared and the normal screen is drawn;
            // otherwise paint stops so the reminder stays alone on the screen.
            if (loopIndex == app.recordList.count) {
                app.recordList.hasSoon = false;
                app.recordList.hasDue = false;
            } else {
                return;
            }
        }

        // Starts one line above the top, so the first textY += lineHeight puts the first line at y
        // = 2.
        textY = 2 - lineHeight;
        graphics.setColor(0xFF);

        // --- Statistics screen (mode 0) ---
        if (screenMode == 0) {
            app.fontRenderer.setHorizontalAlign(5, 1);
            // Each block appears only while statsPage is at most its position, so page 3 starts
            // with the fourth block, and DOWN scrolls the screen one block at a time.
            if (statsPage == 0) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Количество:");
                graphics.setColor(0);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("").append(shownCount)
                        .append(" из ").append(allRecords.size()).toString());
            }
            if (statsPage <= 1) {
                // Keeps the divisions below from dividing by zero; with no distance, the shown
                // distance becomes 1.
                if (totalDistance == 0) totalDistance = 1;
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Средний расход:");
                graphics.setColor(0);
                textY += lineHeight;
                // Stored in the application so that adding a refuel can use it: totalFuel 4500 and
                // totalDistance 6000 give 45000 / 6000 = 7, shown with divisor 10.
                app.avgConsumption = (totalFuel * 10) / totalDistance;
                app.fontRenderer.drawText(graphics, 2, textY,
                    fuelControl.formatNumber(app.avgConsumption, 10));
            }
            if (statsPage <= 2) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Вся сумма:");
                graphics.setColor(0);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY,
                    fuelControl.formatNumber(totalCost, app.currencyDivisor));
            }
            if (statsPage <= 3) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Период расчета:");
                graphics.setColor(0);
                textY += lineHeight;
                // Period setting 2 shows app.monthsPeriod with a months suffix; any other value
                // shows app.daysPeriod with a refuels suffix.
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer()
                        .append("Последние ")
                        .append(app.periodChoice == 2
                            ? new StringBuffer().append("")
                                .append(app.monthsPeriod).append(" мес.").toString()
                            : new StringBuffer().append("")
                                .append(app.daysPeriod).append(" запр.").toString())
                        .toString());
            }
            if (statsPage <= 4) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Свободно для записи:");
                graphics.setColor(0);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("").append(freeBytes).append(" байт").toString());
            }
            if (statsPage <= 5) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Весь пробег:");
                graphics.setColor(0);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("").append(totalDistance).append(" км.").toString());
            }
            if (statsPage <= 6) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Всё топливо:");
                graphics.setColor(0);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("")
                        .append(fuelControl.formatNumber(totalFuel, 100)).append(" л.").toString());
            }
            // This block and the next appear only when totalFuel is positive, which also keeps the
            // price-per-litre division from dividing by zero.
            if (statsPage <= 7 && totalFuel > 0) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Ср. цена 100км:");
                graphics.setColor(0);
                textY += lineHeight;
                // Scales totalLitres by currencyDivisor before dividing, so integer division keeps
                // the fractional digits that formatNumber then places.
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("")
                        .append(fuelControl.formatNumber(
                            (app.currencyDivisor * totalLitres) / totalDistance,
                            app.currencyDivisor)).toString());
            }
            if (statsPage <= 8 && totalFuel > 0) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, "Ср. цена литра:");
                graphics.setColor(0);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("")
                        .append(fuelControl.formatNumber(
                            (app.currencyDivisor * totalLitres) / totalFuel,
                            app.currencyDivisor)).toString());
            }
            FuelRecord nextTime;
            // Shown only when app.recordList reports a record for it; the title goes on the label
            // line.
            if (statsPage <= 9 && (nextTime = app.recordList.nextTimeService()) != null) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, nextTime.title);
                graphics.setColor(0);
                textY += lineHeight;
                // months * 365 / 12 turns the interval into days: with months 6 the term is 182,
                // so dateCode 1000 and avgConsumption 1100 show 82.
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("Осталось ")
                        .append(nextTime.dateCode
                            + ((nextTime.months * 365) / 12)
                            - avgConsumption).append("дней").toString());
            }
            FuelRecord nextDistance;
            if (statsPage <= 10 && (nextDistance = app.recordList.nextDistanceService()) != null) {
                graphics.setColor(0xFF);
                textY += lineHeight;
                app.fontRenderer.drawText(graphics, 2, textY, nextDistance.title);
                graphics.setColor(0);
                textY += lineHeight;
                // Stored odometer plus interval minus odometerBase: 50000 + 10000 - 57500 shows
                // 2500.
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer().append("Осталось ")
                        .append(nextDistance.odometer + nextDistance.kmInterval
                            - odometerBase).append("км.").toString());
            }
            // Computed after the last block drawn, so it tells keyPressed whether another DOWN can
            // reveal more lines.
            hasMoreLines = (textY + lineHeight > screenHeight) ? 0 : 1;

        // --- Refuel list (mode 1) ---
        } else if (screenMode == 1) {
            textY += lineHeight;
            app.fontRenderer.drawAligned(graphics, centerX, textY, "Заправки:", 4, 1);
            graphics.setColor(0xCC5555);
            // The header takes one line, and each row is two lines: selectedRow 3 with
            // scrollOffset 1 and 16-pixel lines puts the bar at 2 * 2 * 16 + 16 + 3 = 83.
            graphics.fillRect(2, ((selectedRow - scrollOffset) << 1) * lineHeight + lineHeight + 3,
                screenWidth - 6, 2 * lineHeight);
            graphics.setColor(0);
            listSize = refuelRecords.size();
            // Stops at the end of the list or after visibleRows rows, whichever comes first.
            for (loopIndex = scrollOffset;
                 loopIndex < listSize && loopIndex - scrollOffset < visibleRows;
                 loopIndex++) {
                // Row 0 is the last element of the vector, so the most recently stored record is
                // shown at the top.
                FuelRecord record =
                    (FuelRecord) refuelRecords.elementAt(listSize - loopIndex - 1);
                textY += lineHeight;
                // The date parts are dateCode % 32, (dateCode % 384) / 32 + 1 and 6 + dateCode /
                // 384: 421 gives 5, 2 and 7.
                app.fontRenderer.drawAligned(graphics, 2, textY,
                    new StringBuffer()
                        .append(fuelControl.formatNumber(record.dateCode % 32))
                        .append(".")
                        .append(fuelControl.formatNumber((record.dateCode % 384) / 32 + 1))
                        .append(".")
                        .append(fuelControl.formatNumber(6 + record.dateCode / 384))
                        .append(":").append(record.title).toString(),
                    5, 1);
                textY += lineHeight;
                // Second line of the row: litresTenths / 10 and pricePerLitre with divisor 10,
                // distance as is, total with the currency divisor.
                app.fontRenderer.drawText(graphics, 2, textY,
                    new StringBuffer()
                        .append("").append(fuelControl.formatNumber(record.litresTenths / 10, 10))
                        .append("л ").append(record.distance).append("км (")
                        .append(fuelControl.formatNumber(record.pricePerLitre, 10))
                        .append(" ")
                        .append(fuelControl.formatNumber(record.total, app.currencyDivisor))
                        .append(")").toString());
            }
            // The bar covers the height of the list rows and is given the list size, the rows in
            // view and the first row shown.
            fuelControl.drawScrollBar(graphics, screenWidth - 5, 2,
                (visibleRows << 1) * lineHeight, listSize, visibleRows, scrollOffset);
        } else if (screenMode == 2) {
            textY += lineHeight;
            app.fontRenderer.drawAligned(graphics, centerX, textY, "Работы:", 4, 1);
            graphics.setColor(0xCC5555);
            graphics.fillRect(2, ((selectedRow - scrollOffset) << 1) * lineHeight + lineHeight + 3,
                screenWidth - 6, 2 * lineHeight);
            listSize = repairRecords.size();
            for (loopIndex = scrollOffset;
                 loopIndex < listSize && loopIndex - scrollOffset < visibleRows;
                 loopIndex++) {
                FuelRecord record =
                    (FuelRecord) repairRecords.elementAt(listSize - loopIndex - 1);
                // Bit 1 of state wins over bit 2; a record with neither bit is drawn in black.
                graphics.setColor((record.state & 1) == 1 ? 0xEE7711
                    : ((record.state & 2) == 2 ? 0xEEEE11 : 0));
                textY += lineHeight;
                app.fontRenderer.drawAligned(graphics, 2, textY,
                    new StringBuffer()
                        .append(fuelControl.formatNumber(record.dateCode % 32))
                        .append(".")
                        .append(fuelControl.formatNumber((record.dateCode % 384) / 32 + 1))
                        .append(".")
                        .append(fuelControl.formatNumber(6 + record.dateCode / 384))
                        .toString(),
                    5, 1);
                // The odometer goes on the same line as the date, at the right edge.
                app.fontRenderer.drawAligned(graphics, screenWidth - 2, textY,
                    new StringBuffer().append("").append(record.odometer).append("км.").toString(),
                    6, 1);
                textY += lineHeight;
                app.fontRenderer.drawAligned(graphics, 2, textY,
                    record.title, 5, 1);
            }
            fuelControl.drawScrollBar(graphics, screenWidth - 5, 2,
                (visibleRows << 1) * lineHeight, listSize, visibleRows, scrollOffset);
        } else if (screenMode == 9) {
            graphics.setColor(0);
            textY = 2 - lineHeight;
            // Walks app.recordList2 from statsScroll, one line per entry that has fuel.
            for (loopIndex = statsScroll;
                 loopIndex < app.recordList2.count && loopIndex - statsScroll < statsVisibleRows;
                 loopIndex++) {
                HistoryEntry entry = app.recordList2.entryAt(loopIndex);
                // Entries with no litres are skipped to avoid dividing by zero, but they still
                // count toward the statsVisibleRows window, so fewer lines may be shown.
                if (entry.liters > 0) {
                    textY += lineHeight;
                    app.fontRenderer.drawAligned(graphics, 2, textY,
                        new StringBuffer()
                            .append(entry.title).append(" (")
                            .append(fuelControl.formatNumber((entry.distance * 10) / entry.liters, 10))
                            .append(")").toString(),
                        5, 1);
                }
            }
            // Sized to full-height lines, since entries here take one line each.
            fuelControl.drawScrollBar(graphics, screenWidth - 5, 2,
                statsVisibleRows * lineHeight, app.recordList2.count,
                statsVisibleRows, statsScroll);
        }

        // --- Main menu overlay ---
        if (menuOpen) {
            // Mode 1 offers deleting the selected refuel and mode 2 the selected works entry;
            // every other mode offers the multi-delete dialog, matching what FIRE on item 4 does.
            if (screenMode == 1) {
                actionLabels[0] = "Добавить запр.";
                actionLabels[4] = "Удалить з-ку";
            } else if (screenMode == 2) {
                actionLabels[0] = "Добавить регл.";
                actionLabels[4] = "Удалить регл.";
            } else {
                actionLabels[0] = "Добавить запр.";
                actionLabels[4] = "Удалить з-ки";
            }
            drawMenu(graphics, actionLabels, menuCursor);
        }

        // --- Delete dialog overlay ---
        if (actionMenuOpen) {
            // In mode 0 the dialog shows the range of oldest refuels to delete and the date of the
            // last one in that range.
            if (screenMode == 0) {
                dialogLabels[1] = new StringBuffer()
                    .append("с 1 по ").append(detailIndex)
                    .append(" из ").append(refuelRecords.size()).toString();
                // detailIndex can exceed the list size before a delete clamps it, so this check
                // stops elementAt from going out of range.
                if (detailIndex > 0 && detailIndex <= refuelRecords.size()) {
                    FuelRecord record =
                        (FuelRecord) refuelRecords.elementAt(detailIndex - 1);
                    dialogLabels[2] = new StringBuffer()
                        .append("(дата: ").append(fuelControl.formatNumber(record.dateCode % 32))
                        .append(".").append(fuelControl.formatNumber((record.dateCode % 384) / 32 + 1))
                        .append(".").append(fuelControl.formatNumber(6 + record.dateCode / 384))
                        .append(")").toString();
                } else {
                    dialogLabels[2] = "нет такой записи";
                }
                drawMenu(graphics, dialogLabels, dialogCursor);
            } else if (screenMode == 1) {
                // Uses the same end-based row mapping as the list, so the confirmation names the
                // highlighted record.
                FuelRecord record =
                    (FuelRecord) refuelRecords.elementAt(refuelRecords.size() - selectedRow - 1);
                // pendingAction is passed as the highlighted button; it starts at 2 when the
                // dialog opens.
                app.drawMessage(graphics, screenWidth - 20, 0xEE7711, 6, pendingAction,
                    new StringBuffer()
                        .append("Удалить заправку от:")
                        .append(fuelControl.formatNumber(record.dateCode % 32))
                        .append(".")
                        .append(fuelControl.formatNumber((record.dateCode % 384) / 32 + 1))
                        .append(".")
                        .append(fuelControl.formatNumber(6 + record.dateCode / 384))
                        .append(" на ").append(record.odometer).append("км?")
                        .toString());
            } else if (screenMode == 2) {
                FuelRecord record =
                    (FuelRecord) repairRecords.elementAt(repairRecords.size() - selectedRow - 1);
                app.drawMessage(graphics, screenWidth - 20, 0xEE7711, 6, pendingAction,
                    new StringBuffer()
                        .append("Удалить \"")
                        .append(record.title).append("\" от:")
                        .append(fuelControl.formatNumber(record.dateCode % 32))
                        .append(".")
                        .append(fuelControl.formatNumber((record.dateCode % 384) / 32 + 1))
                        .append(".")
                        .append(fuelControl.formatNumber(6 + record.dateCode / 384))
                        .append(" на ").append(record.odometer).append("км?")
                        .toString());
            }
        }

        // --- Recalculation progress overlay ---
        if (recalcOpen) {
            // Drawn last, so the progress box covers any menu or dialog.
            graphics.setColor(0xC0C8FF);
            graphics.fillRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 5, 5);
            graphics.setColor(0xCC5555);
            graphics.drawRoundRect(20, 20, screenWidth - 40, screenHeight - 40, 5, 5);
            graphics.setColor(0xFF);
            app.fontRenderer.drawAligned(graphics, centerX, 50, "Пересчет", 4, 3);
            app.fontRenderer.drawAligned(graphics, centerX, 55 + lineHeight,
                new StringBuffer().append("").append(percentValue).append(" %").toString(),
                4, 3);
        }
    }

    /**
     * Handles every key by changing the state paint reads, then always asks for a repaint, except
     * on Exit. While a reminder is pending, only FIRE has an effect.
     */
    public final void keyPressed(int keyCode) {
        // all keys are ignored during recalculation
        if (recalcOpen) {
            return;
        }
        // Normal handling runs only when no reminder is pending; otherwise only the else branch at
        // the end applies.
        if (!app.recordList.hasDue && !app.recordList.hasSoon) {
            // -1 means no key is set. The menu key does nothing while a delete dialog is open, so
            // the menu cannot open over it.
            if (app.menuKey != -1 && app.menuKey == keyCode && !actionMenuOpen) {
                menuOpen = !menuOpen;
            } else if (app.backKey != -1 && app.backKey == keyCode) {
                // Back closes the menu first, and only when no menu is open does it close the
                // delete dialog.
                if (menuOpen) {
                    menuOpen = false;
                } else if (actionMenuOpen) {
                    actionMenuOpen = false;
                }
            } else {
                switch (keyCode) {
                    // The '3' key works as a fixed menu key alongside the settable one.
                    case 51: // '3'
                        if (!actionMenuOpen) {
                            menuOpen = !menuOpen;
                        }
                        break;
                    default:
                        // The MIDP game-action values are 1 UP, 6 DOWN, 5 RIGHT, 2 LEFT and 8
                        // FIRE.
                        switch (getGameAction(keyCode)) {
                            // --- GAME_ACTION_UP ---
                            case 1:
                                if (menuOpen) {
                                    if (menuCursor > 0) {
                                        menuCursor--;
                                    } else {
                                        // Wraps from the top item to the last of the seven menu
                                        // items.
                                        menuCursor = 6;
                                    }
                                } else if (actionMenuOpen) {
                                    if (dialogCursor > 0) {
                                        dialogCursor--;
                                    } else {
                                        dialogCursor = 1;
                                    }
                                } else if (screenMode == 0) {
                                    // Going back one block also clears hasMoreLines, so DOWN works
                                    // again before the next paint.
                                    if (statsPage != 0) {
                                        statsPage--;
                                        hasMoreLines = 0;
                                    }
                                } else {
                                    if (screenMode > 0 && screenMode < 3) {
                                        // Moving above the first visible row scrolls the window up
                                        // by one.
                                        if (selectedRow > 0) {
                                            selectedRow--;
                                            if (scrollOffset > selectedRow) {
                                                scrollOffset--;
                                            }
                                        }
                                    } else if (screenMode == 9 && statsScroll > 0) {
                                        statsScroll--;
                                    }
                                }
                                break;

                            // --- GAME_ACTION_DOWN ---
                            case 6:
                                if (menuOpen) {
                                    if (menuCursor < 6) {
                                        menuCursor++;
                                    } else {
                                        menuCursor = 0;
                                    }
                                } else if (actionMenuOpen) {
                                    if (dialogCursor < 2) {
                                        dialogCursor++;
                                    } else {
                                        dialogCursor = 0;
                                    }
                                } else if (screenMode == 0) {
                                    // Advances a block only when the last paint ran out of room.
                                    if (hasMoreLines == 0) {
                                        statsPage++;
                                    }
                                } else if (screenMode == 1) {
                                    if (selectedRow < refuelRecords.size() - 1) {
                                        selectedRow++;
                                        // Scrolls once the selection passes the last visible row:
                                        // with visibleRows 9 and scrollOffset 0, moving to row 9
                                        // gives 9 > 8, so scrollOffset becomes 1.
                                        if (selectedRow - scrollOffset > visibleRows - 1) {
                                            scrollOffset++;
                                        }
                                    }
                                } else if (screenMode == 2) {
                                    if (selectedRow < repairRecords.size() - 1) {
                                        selectedRow++;
                                        if (selectedRow - scrollOffset > visibleRows - 1) {
                                            scrollOffset++;
                                        }
                                    }
                                } else if (screenMode == 9
                                    && statsScroll < app.recordList2.count - statsVisibleRows) {
                                    // Stops once the last entry is in view, so the window stays
                                    // full.
                                    statsScroll++;
                                }
                                break;

                            // --- GAME_ACTION_RIGHT ---
                            case 5:
                                // In the dialog, RIGHT grows the mode-0 range only while the range
                                // row is selected, or picks button 2 in modes 1 and 2.
                                if (actionMenuOpen) {
                                    if (screenMode == 0) {
                                        if (dialogCursor == 1) {
                                            detailIndex++;
                                        }
                                    } else if (screenMode == 1 || screenMode == 2) {
                                        pendingAction = 2;
                                    }
                                } else if (!menuOpen) {
                                    // Cycles 0 to 1 to 2 and back to 0; mode 9 returns to 0. Each
                                    // switch resets the list position.
                                    if (screenMode == 9) {
                                        screenMode = 0;
                                    } else {
                                        screenMode++;
                                        if (screenMode == 3) {
                                            screenMode = 0;
                                        }
                                    }
                                    scrollOffset = 0;
                                    selectedRow = 0;
                                }
                                break;

                            // --- GAME_ACTION_LEFT ---
                            case 2:
                                if (actionMenuOpen) {
                                    if (screenMode == 0) {
                                        if (dialogCursor == 1 && detailIndex > 1) {
                                            detailIndex--;
                                        }
                                    } else if (screenMode == 1 || screenMode == 2) {
                                        // Picks button 1, which is the only button FIRE treats as
                                        // confirming a delete.
                                        pendingAction = 1;
                                    }
                                } else if (!menuOpen) {
                                    if (screenMode == 9) {
                                        screenMode = 0;
                                    } else {
                                        screenMode--;
                                        if (screenMode < 0) {
                                            screenMode = 2;
                                        }
                                    }
                                    scrollOffset = 0;
                                    selectedRow = 0;
                                }
                                break;

                            // --- GAME_ACTION_FIRE ---
                            case 8:
                                // Runs the chosen menu item. Every item except Exit then closes
                                // the menu.
                                if (menuOpen) {
                                    switch (menuCursor) {
                                        case 0: // Add record
                                            if (screenMode == 1 || screenMode == 0) {
                                                // Pre-fills the refuel form only when a refuel
                                                // exists and the average is positive, which also
                                                // prevents dividing by zero: odometer 50000, months
                                                // field 450 and average 75 give 50000 + 4500 / 75 =
                                                // 50060.
                                                if (refuelRecords.size() > 0
                                                    && app.avgConsumption > 0) {
                                                    FuelRecord lastRecord =
                                                        (FuelRecord) refuelRecords.lastElement();
                                                    app.refuelForm.suggestedValue =
                                                        lastRecord.odometer
                                                            + ((10 * lastRecord.months)
                                                                / app.avgConsumption);
                                                }
                                                // Passing null opens the form for a new record.
                                                app.refuelForm.setRecord(null);
                                            } else if (screenMode == 2) {
                                                app.repairForm.setRecord(null);
                                            }
                                            break;
                                        case 1: // Statistics screen
                                            screenMode = 0;
                                            break;
                                        case 2: // Consumption list
                                            statsScroll = 0;
                                            screenMode = 9;
                                            break;
                                        case 3: // Settings
                                            // Resets the settings screen's cursor and page, shows
                                            // it, then copies the current application settings
                                            // into its working fields so it starts from the saved
                                            // values.
                                            app.settingsCanvas.screen = 0;
                                            app.settingsCanvas.lastChoice = 0;
                                            app.settingsCanvas.buttonFocus = 1;
                                            app.settingsCanvas.cursor = 2;
                                            app.settingsCanvas.display.setCurrent(
                                                app.settingsCanvas);
                                            app.settingsCanvas.fontSizeChoice =
                                                app.settingsCanvas.app.fontSizeChoice;
                                            app.settingsCanvas.priceChoice =
                                                app.settingsCanvas.app.priceChoice;
                                            app.settingsCanvas.daysPeriod =
                                                app.settingsCanvas.app.daysPeriod;
                                            app.settingsCanvas.monthsPeriod =
                                                app.settingsCanvas.app.monthsPeriod;
                                            app.settingsCanvas.kmWarning =
                                                app.settingsCanvas.app.kmWarning;
                                            app.settingsCanvas.daysWarning =
                                                app.settingsCanvas.app.daysWarning;
                                            app.settingsCanvas.periodChoice =
                                                app.settingsCanvas.app.periodChoice;
                                            app.settingsCanvas.menuKey =
                                                app.settingsCanvas.app.menuKey;
                                            app.settingsCanvas.backKey =
                                                app.settingsCanvas.app.backKey;
                                            break;
                                        case 4: // Delete entries (show dialog)
                                            // An empty list has no entry to delete.
                                            if (screenMode == 1 && refuelRecords.size() == 0
                                                || screenMode == 2 && repairRecords.size() == 0) {
                                                // Leaves the dialog closed when the list in view has
                                                // nothing to delete.
                                                break;
                                            }
                                            actionMenuOpen = true;
                                            // Starts on button 2, so a FIRE with no choice made
                                            // does not delete.
                                            pendingAction = 2;
                                            break;
                                        case 5: // About author
                                            app.aboutCanvas.display.setCurrent(app.aboutCanvas);
                                            break;
                                        case 6: // Exit
                                            // Returns without repaint, since the application is
                                            // being shut down.
                                            app.destroyApp(true);
                                            return;
                                    }
                                    menuOpen = false;
                                } else if (actionMenuOpen) {
                                    // Deletes only on a non-cancel row in mode 0, or on button 1
                                    // in modes 1 and 2; any other FIRE just closes the dialog.
                                    if ((screenMode == 0 && dialogCursor > 0)
                                        || ((screenMode == 1 || screenMode == 2)
                                            && pendingAction == 1)) {
                                        // Delete confirmed
                                        if (screenMode == 0) {
                                            // Clamping keeps elementAt in range when RIGHT pushed
                                            // the range past the end.
                                            if (detailIndex > refuelRecords.size()) {
                                                detailIndex = refuelRecords.size();
                                            }
                                            // Removes the first detailIndex refuel records from
                                            // allRecords; the refuel list itself is rebuilt from
                                            // allRecords by the recalculation started below.
                                            for (loopIndex = 0; loopIndex < detailIndex; loopIndex++) {
                                                FuelRecord record =
                                                    (FuelRecord) refuelRecords.elementAt(loopIndex);
                                                allRecords.removeElement(record);
                                            }
                                        } else if (screenMode == 1) {
                                            FuelRecord record =
                                                (FuelRecord) refuelRecords.elementAt(
                                                    refuelRecords.size() - selectedRow - 1);
                                            allRecords.removeElement(record);
                                        } else if (screenMode == 2) {
                                            FuelRecord record =
                                                (FuelRecord) repairRecords.elementAt(
                                                    repairRecords.size() - selectedRow - 1);
                                            allRecords.removeElement(record);
                                        }

                                        // Rotate to new storage name
                                        int oldIndex = app.storeIndex;
                                        // Wraps from 999 to 0, so store names cycle from data0 to
                                        // data999.
                                        app.storeIndex = (oldIndex + 1) % 1000;
                                        try {
                                            tempStore =
                                                RecordStore.openRecordStore(
                                                    new StringBuffer()
                                                        .append("data")
                                                        .append(app.storeIndex).toString(),
                                                    true);
                                        } catch (RecordStoreException ex) {}
                                        // The new index is saved in the settings store before the
                                        // copy, so the next start opens the new store.
                                        app.settingsStore.writeString(
                                            (byte) 4,
                                            new StringBuffer()
                                                .append("").append(app.storeIndex).toString());

                                        // Writes the remaining records in list order, so in the
                                        // new store record IDs again run from 1 and match the list
                                        // positions.
                                        for (loopIndex = 0;
                                            loopIndex < allRecords.size();
                                            loopIndex++) {
                                            FuelRecord record =
                                                (FuelRecord) allRecords.elementAt(loopIndex);
                                            try {
                                                recordBuffer = encodeRecord(record);
                                                tempStore.addRecord(
                                                    recordBuffer, 0, recordBuffer.length);
                                            } catch (RecordStoreException ex) {}
                                        }

                                        try {
                                            // The old store is deleted only when every record was
                                            // copied; after a partial copy it stays in place.
                                            if (tempStore.getNumRecords() == allRecords.size()) {
                                                RecordStore.deleteRecordStore(
                                                    new StringBuffer()
                                                        .append("data").append(oldIndex).toString());
                                            }
                                        } catch (RecordStoreException ex) {}
                                        try {
                                            freeBytes = tempStore.getSizeAvailable();
                                            tempStore.closeRecordStore();
                                        } catch (RecordStoreException ex) {}
                                        tempStore = null;
                                        // Matches the list that was just written, so updateRecord
                                        // searches the whole list again.
                                        recordCount = allRecords.size();
                                        startRecalculation();
                                    }
                                    // Any FIRE in the dialog, confirmed or not, ends on the
                                    // statistics screen with the dialog closed.
                                    screenMode = 0;
                                    actionMenuOpen = false;
                                } else if (screenMode == 1 && refuelRecords.size() > 0) {
                                    // FIRE on a list row opens the matching form for that record,
                                    // using the same end-based row mapping as paint.
                                    FuelRecord record =
                                        (FuelRecord) refuelRecords.elementAt(
                                            refuelRecords.size() - selectedRow - 1);
                                    app.refuelForm.setRecord(record);
                                } else if (screenMode == 2 && repairRecords.size() > 0) {
                                    FuelRecord record =
                                        (FuelRecord) repairRecords.elementAt(
                                            repairRecords.size() - selectedRow - 1);
                                    app.repairForm.setRecord(record);
                                }
                                break;
                        }
                        break;
                }
            }
        } else {
            // Reminder active — FIRE dismisses reminder
            if (getGameAction(keyCode) == 8) {
                // Marks only the first record that the reminder is about, the same record paint
                // found.
                for (loopIndex = 0; loopIndex < app.recordList.count; loopIndex++) {
                    FuelRecord record = app.recordList.recordAt(loopIndex);
                    if (record.state == 1 || record.state == 2) {
                        // Adding bit 4 turns state 1 into 5 and 2 into 6, so neither equals 1 or 2
                        // any more; paint then moves to the next record or clears the reminder
                        // flags.
                        record.state |= 4;
                        break;
                    }
                }
            }
        }
        // Every handled key ends in a repaint, since paint reads all the state changed above.
        repaint();
    }

    /**
     * Draws a centred rounded box with one line per item and a bar behind the selected row; the
     * box is sized to the widest item.
     */
    private void drawMenu(Graphics graphics, String[] items, int selected) {
        int itemCount;
        int menuHeight = (itemCount = items.length) * lineHeight;
        int menuWidth = 0;
        for (int index = 0; index < itemCount; index++) {
            int itemWidth = app.fontRenderer.measureWidth(items[index]);
            if (itemWidth > menuWidth) {
                menuWidth = itemWidth;
            }
        }
        // Adds 10 pixels of margin to the widest item; the box adds 5 more on each side.
        menuWidth += 10;
        // Centres the box vertically: a 320-pixel screen with 7 items of 16 pixels gives (320 -
        // 112) / 2 - 5 = 99.
        int menuY = (screenHeight - menuHeight) / 2 - 5;
        graphics.setColor(0xC0C8FF);
        graphics.fillRoundRect((screenWidth - menuWidth) / 2 - 5, menuY,
            menuWidth + 10, menuHeight + 10, 5, 5);
        graphics.setColor(0xCC5555);
        graphics.drawRoundRect((screenWidth - menuWidth) / 2 - 5, menuY,
            menuWidth + 10, menuHeight + 10, 5, 5);
        // With menuY 99, item 0's bar starts at y 105, and each later item sits one lineHeight
        // lower.
        graphics.fillRect((screenWidth - menuWidth) / 2 - 2, menuY + 6 + selected * lineHeight,
            menuWidth + 4, lineHeight);
        graphics.setColor(0xFF);
        app.fontRenderer.setHorizontalAlign(4, 1);
        // Pulled back so that the first += lineHeight in the loop puts item 0 at menuY + 5, over
        // its bar.
        menuY -= lineHeight - 5;
        for (int index = 0; index < itemCount; index++) {
            menuY += lineHeight;
            app.fontRenderer.drawText(graphics, centerX, menuY, items[index]);
        }
    }

    /**
     * Called after each change to the records. It sets recalcOpen first, so input is blocked and
     * the progress box shows before the worker begins.
     */
    public final void startRecalculation() {
        recalcOpen = true;
        // Gets this canvas, so the worker can use its package-visible lists and fields.
        worker = new RefuelForm(this);
        worker.start();
    }
}
