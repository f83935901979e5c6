import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class StatsCanvas extends Canvas {

	fuelControl control;

	private String[] fontNames;
	private String[] menuItems;
	private String[] dialogItems;
	private boolean menuOpen;
	private boolean fontMenuOpen;
	private boolean periodMenuOpen;
	private boolean deleteMenuOpen;
	private int menuCursor; // текущая позиция в popup меню
	private int fontCursor;
	private int periodCursor;
	private int deleteCursor;
	private int lineHeight; // высота строки
	
	// view mode: 0 - complex stats, 1 - table, 2 - mini stats
	private int viewMode;

	// data stores
	RecordStore dataStore;
	private RecordStore tempStore;

	// table mode related
	private int scrollTop, visibleRows;
	int selectedIndex;

	// stats mode related
	private int statIndex, statsFit;
	private int canvasWidth, canvasHeight, drawY;
	
	// text mode related
	private int statsScroll, statsVisibleRows;

	// data reading related
	Vector records;
	int recordCount;
	int countedCost, refillCount, recordMonth;
	int currentDay, currentMonth, yearOffset, freeBytes;
	int totalCost, totalFuel, totalDistance;
	int recalcPercent;
	Calendar calendar;
	private int loopIndex;
	private byte[] recordBuffer;
	// delete related
	private int deleteCount;

	// recalculation screen
	boolean recalculating;
	RecalcThread recalcThread;

	/**
	 * If the single "data" store exists, its records are copied into "data" + storeNumber and
	 * "data" is deleted. Otherwise the numbered store is opened directly. Either way every record
	 * is parsed into records.
	 */
	StatsCanvas(fuelControl gf) {
		fontNames = new String[] { "Мелкий", "Средний", "Крупный" };
		menuItems = new String[] { "Статистика", "Добавить", "", "Минимум", "Период", "Шрифт", "Удалить", "об Авторе", "Выход" };
		dialogItems = new String[] { "Отмена", "", "" };
		control = gf;
		records = new Vector();
		try {
			if (control.fullScreenMode == 2) setFullScreenMode(true);
		} catch (Exception ex) {
		}
		viewMode = 0;
		scrollTop = -1;
		statIndex = 0;
		statsFit = 0;
		deleteCount = 1;
		boolean needs_merge = true;
		menuOpen = false;
		recalculating = false;

		// start splitting/merging of stores
		try {
			// Opening with false throws when "data" does not exist, and that exception selects the
			// numbered-store path.
			dataStore = RecordStore.openRecordStore("data", false);
			tempStore = RecordStore.openRecordStore("data" + control.storeNumber, true);
		} catch (RecordStoreException ex) {
			needs_merge = false;
		}
		if (!needs_merge) { // the data store has split : new design
			try {
				dataStore = RecordStore.openRecordStore("data" + control.storeNumber, true);
			} catch (RecordStoreException ex) {
			}
		}
		try {
			recordCount = dataStore.getNumRecords();
		} catch (RecordStoreNotOpenException ex) {
			recordCount = 0;
		}
		// loading data from old design to new one
		for (loopIndex = 1; loopIndex <= recordCount; loopIndex++) {
			try {
				recordBuffer = dataStore.getRecord(loopIndex);
				if (needs_merge) tempStore.addRecord(recordBuffer, 0, recordBuffer.length);
				records.addElement(new Refill(recordBuffer));
			} catch (RecordStoreException ex) {
				recordCount = loopIndex - 1;
			}
		}
		try {
			// The free-space figure must be read before the store is closed.
			freeBytes = dataStore.getSizeAvailable();
			dataStore.closeRecordStore();
			if (needs_merge) {
				tempStore.closeRecordStore();
				RecordStore.deleteRecordStore("data");
				tempStore = null;
			}
		} catch (RecordStoreException ex) {
		}
		// Stores are reopened whenever needed, so no handle is kept between uses.
		dataStore = null;
	}

	protected final void paint(Graphics gr) {
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		if (control.fontSize == 1) {
			control.font.loadFont(8);
		} else if (control.fontSize == 2) {
			control.font.loadFont(9);
		} else {
			control.font.loadFont(7);
		}
		lineHeight = control.font.getFontHeight();
		statsVisibleRows = (canvasHeight - 4) / lineHeight;
		// Each table entry takes two lines.
		visibleRows = statsVisibleRows / 2;
		gr.setColor(0xC8DEDE);
		gr.fillRect(0, 0, canvasWidth, canvasHeight);
		gr.setColor(0x11EE);
		gr.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);
		if (viewMode == 0) {
			// Starting one line above makes the first pre-increment land at y = 2.
			drawY = 2 - lineHeight;
			control.font.setAlignment(5, 1);
			// The divisions by the total distance take 1 for 0, so nothing divides by zero; the
			// total is read once, since RecalcThread may change it meanwhile.
			int distance = totalDistance;
			if (distance == 0) distance = 1;
			// Each block is skipped while statIndex is above its position, so statIndex counts
			// hidden two-line blocks.
			if (statIndex == 0) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Количество:");
				gr.setColor(0);
				control.font.drawText(gr, 2, drawY += lineHeight, "" + refillCount + " из " + records.size());
			}
			if (statIndex <= 1) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Средний расход:");
				gr.setColor(0);
				// totalFuel is in hundredths of a litre, so this is litres per 100 km in tenths.
				// For example, 4500 and 600 km give 75, shown as 7.5. The value is kept in
				// control.consumptionRate for the odometer suggestion.
				control.consumptionRate = totalFuel * 10 / distance;
				control.font.drawText(gr, 2, drawY += lineHeight, fuelControl.formatFixed(control.consumptionRate, 10));
			}
			if (statIndex <= 2) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Вся сумма:");
				gr.setColor(0);
				control.font.drawText(gr, 2, drawY += lineHeight, fuelControl.formatFixed(totalCost, 100));
			}
			if (statIndex <= 3) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Период расчета:");
				gr.setColor(0);
				control.font.drawText(gr, 2, drawY += lineHeight, "Последние " + ((control.periodMode == 2) ? ("" + control.periodMonths + " мес.") : ("" + control.periodRefills + " запр.")));
			}
			if (statIndex <= 4) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Свободно для записи:");
				gr.setColor(0);
				control.font.drawText(gr, 2, drawY += lineHeight, "" + freeBytes + " байт");
			}
			if (statIndex <= 5) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Весь пробег:");
				gr.setColor(0);
				control.font.drawText(gr, 2, drawY += lineHeight, "" + totalDistance + " км.");
			}
			if (statIndex <= 6) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Всё топливо:");
				gr.setColor(0);
				control.font.drawText(gr, 2, drawY += lineHeight, "" + fuelControl.formatFixed(totalFuel, 100) + " л.");
			}
			if ((statIndex <= 7) && (totalFuel > 0)) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Ср. цена 100км:");
				gr.setColor(0);
				// countedCost is the cost of counted refills in hundredths. For example, 225000
				// over 600 km gives 37500, shown as 375.00.
				control.font.drawText(gr, 2, drawY += lineHeight, "" + fuelControl.formatFixed(100 * countedCost / distance, 100));
			}
			if ((statIndex <= 8) && (totalFuel > 0)) {
				gr.setColor(0x0000FF);
				control.font.drawText(gr, 2, drawY += lineHeight, "Ср. цена литра:");
				gr.setColor(0);
				// For example, 100 * 225000 / 4500 = 5000, shown as 50.00 per litre.
				control.font.drawText(gr, 2, drawY += lineHeight, "" + fuelControl.formatFixed(100 * countedCost / totalFuel, 100));
			}
			// A value of 0 means the last block ran past the bottom, so DOWN may skip one more
			// block.
			if (drawY + lineHeight > canvasHeight) {
				statsFit = 0;
			} else {
				statsFit = 1;
			}
		} else if (viewMode == 1) { // table mode
			// A negative scrollTop requests a reset that shows the newest rows and selects the top
			// one. For example, 10 records with 4 visible rows give scrollTop 6.
			if (scrollTop < 0) {
				if (visibleRows < records.size()) {
					scrollTop = records.size() - visibleRows;
				} else {
					scrollTop = 0;
				}
				selectedIndex = scrollTop;
			}
			drawY = 2 - lineHeight;
			gr.setColor(0xDD5555); // selection rectangle
			// The highlight is two lines tall and is offset by 2 * lineHeight for each row below
			// scrollTop.
			gr.fillRect(2, ((selectedIndex - scrollTop) << 1) * lineHeight + 3, canvasWidth - 6, 2 * lineHeight);
			Refill refill;
			gr.setColor(0);
			// The loop is bounded by recordCount, which the delete path keeps equal to
			// records.size().
			for (loopIndex = scrollTop; loopIndex < recordCount; loopIndex++) {
				if (loopIndex - scrollTop < visibleRows) {
					refill = (Refill) records.elementAt(loopIndex);
					// Dates are packed as day + 32 * month + 384 * year with a 0-based month, and
					// the year is printed as years after 2006. For example, 1999 = 5*384 + 2*32 +
					// 15 shows as 15.03.11.
					control.font.drawString(gr, 2, drawY += lineHeight, "" + fuelControl.twoDigits(refill.date % 32) + "." + fuelControl.twoDigits((refill.date % 384) / 32 + 1) + "." + fuelControl.twoDigits(6 + refill.date / 384) + ":" + refill.name, 5, 1);
					// segmentLitres holds hundredths of a litre and segmentDistance holds
					// kilometres (see RecalcThread), so they carry the "л" and "км" labels in that
					// order.
					control.font.drawText(gr, 2, drawY += lineHeight, "" + fuelControl.formatFixed(refill.segmentLitres / 10, 10) + "л " + refill.segmentDistance + "км (" + fuelControl.formatFixed(refill.consumption, 10) + " " + fuelControl.formatFixed(refill.segmentCost, 100) + ")");
				} else {
					break;
				}
			}
			fuelControl.drawBars(gr, canvasWidth - 5, 2, (visibleRows << 1) * lineHeight, recordCount, visibleRows, scrollTop);
		} else if (viewMode == 2) {
			gr.setColor(0);
			drawY = 2 - lineHeight;
			FuelSummary summary;
			for (loopIndex = statsScroll; loopIndex < control.summaries.count; loopIndex++) {
				if (loopIndex - statsScroll < statsVisibleRows) {
					summary = control.summaries.getSummary(loopIndex);
					// Summaries without km are skipped to avoid dividing by zero, and they leave
					// their row empty.
					if (summary.totalDistance > 0) {
						control.font.drawString(gr, 2, drawY += lineHeight, summary.name + " (" + fuelControl.formatFixed(summary.totalFuel * 10 / summary.totalDistance, 10) + ")", 5, 1);
					}
				} else {
					break;
				}
			}
			fuelControl.drawBars(gr, canvasWidth - 5, 2, statsVisibleRows * lineHeight, control.summaries.count, statsVisibleRows, statsScroll);
		}
	
		// draw popup menu if opened
		if (menuOpen) {
			// This label must agree with FIRE case 2, which edits in table mode and opens the
			// table otherwise.
			menuItems[2] = (viewMode == 1) ? "Изменить" : "Список";
			drawPopupMenu(gr, menuItems, menuCursor);
		}

		// draw font size menu if opened
		if (fontMenuOpen) {
			drawPopupMenu(gr, fontNames, fontCursor);
		}
		
		// draw period menu if opened
		if (periodMenuOpen) {
			// Labels are rebuilt on every paint so LEFT and RIGHT changes show at once.
			dialogItems[1] = "Последние " + control.periodRefills + " запр.";
			dialogItems[2] = "Последние " + control.periodMonths + " мес.";
			drawPopupMenu(gr, dialogItems, periodCursor);
		}

		// draw delete menu if opened
		if (deleteMenuOpen) {
			// The date shown is of the last record that would be removed, because deletion starts
			// at the oldest record.
			dialogItems[1] = "Из " + records.size() + " удалить " + deleteCount;
			if (deleteCount > 0 && deleteCount <= records.size()) {
				Refill refill = (Refill) records.elementAt(deleteCount - 1);
				dialogItems[2] = "(дата: " + fuelControl.twoDigits(refill.date % 32) + "." + fuelControl.twoDigits((refill.date % 384) / 32 + 1)
					+ "." + fuelControl.twoDigits(6 + refill.date / 384) + ")";
			} else {
				dialogItems[2] = "нет такой записи";
			}
			drawPopupMenu(gr, dialogItems, deleteCursor);
		}

		// The overlay is drawn last so it covers the view and any menu.
		if (recalculating) {
			gr.setColor(0xC0C8FF);
			gr.fillRoundRect(20, 20, canvasWidth - 40, canvasHeight - 40, 5, 5);
			gr.setColor(0xDD5555);
			gr.drawRoundRect(20, 20, canvasWidth - 40, canvasHeight - 40, 5, 5);
			gr.setColor(0x0000FF);
			control.font.drawString(gr, canvasWidth / 2, 50, "Пересчет", 4, 3);
			control.font.drawString(gr, canvasWidth / 2, 55 + lineHeight, "" + recalcPercent + " %", 4, 3);
		}
	}

	public final void keyPressed(int keyCode) {
		if (recalculating) return; // key events are blocked during recalculation

		switch (keyCode) {
			case Canvas.KEY_NUM3:
				// key 3 only repaints
				break;
			default:
				switch (getGameAction(keyCode)) {
					case UP:
						if (menuOpen) {
							if (menuCursor > 0) {
								menuCursor--;
							} else {
								menuCursor = menuItems.length - 1;
							}
						} else if (fontMenuOpen) {
							if (fontCursor > 0) {
								fontCursor--;
							} else {
								fontCursor = fontNames.length - 1;
							}
						} else if (periodMenuOpen) {
							if (periodCursor > 0) {
								periodCursor--;
							} else {
								periodCursor = 2;
							}
						} else 
						if (deleteMenuOpen) {
							if (deleteCursor > 0) {
								deleteCursor--;
							} else {
								deleteCursor = 1;
							}
						} else if (viewMode == 0) {
							if (statIndex != 0) {
								statIndex -= 1;
								// This is cleared so the next paint decides again whether DOWN can
								// scroll.
								statsFit = 0;
							}
						} else if (viewMode == 1) {
							// table mode
							if (selectedIndex > 0) {
								selectedIndex -= 1;
								if (scrollTop > selectedIndex) {
										scrollTop -= 1;
								}
							}
						} else if (viewMode == 2) {
							// text mode
							if (statsScroll > 0) statsScroll--;
						}
						break;
					case RIGHT:
						if (periodMenuOpen) {
							if (periodCursor == 1) {
								control.periodRefills += 5;
							} else if (periodCursor == 2) {
								control.periodMonths++;
							}
						} else if (deleteMenuOpen) {
							if (deleteCursor == 1) deleteCount++;
						} else if (!menuOpen) { // go through all modes in cycle
							if (viewMode == 1) {
								viewMode = 0;
							} else if (viewMode == 0) {
								viewMode = 1;
							}
						}
						break;
					case LEFT:
						if (periodMenuOpen) {
							if (periodCursor == 1) {
								control.periodRefills -= 5;
								// RIGHT has no upper limit, and LEFT keeps the values at 5 or more
								// refills and 1 or more months.
								if (control.periodRefills < 5) control.periodRefills = 5;
							} else if (periodCursor == 2) {
								control.periodMonths--;
								if (control.periodMonths < 1) control.periodMonths = 1;
							}
						} else if (deleteMenuOpen) {
							if (deleteCursor == 1) {
								if (deleteCount > 1) deleteCount--;
							}
						} else if (!menuOpen) { // go through all modes in cycle
							if (viewMode == 1) {
								viewMode = 0;
							} else if (viewMode == 0) {
								viewMode = 1;
							}
						}
						break;
					case DOWN:
						if (menuOpen) {
							if (menuCursor < menuItems.length - 1) {
								menuCursor++;
							} else {
								menuCursor = 0;
							}
						} else if (fontMenuOpen) {
							if (fontCursor < 2) {
								fontCursor++;
							} else {
								fontCursor = 0;
							}
						} else if (periodMenuOpen) {
							if (periodCursor < 2) {
								periodCursor++;
							} else {
								periodCursor = 0;
							}
						} else if (deleteMenuOpen) {
							if (deleteCursor < 2) {
								deleteCursor++;
							} else {
								deleteCursor = 0;
							}
						} else if (viewMode == 0) {
							if (statsFit == 0) statIndex += 1;
						} else if (viewMode == 1) {
							// in table mode:
							if (selectedIndex < (recordCount - 1)) {
								selectedIndex += 1;
								// This keeps the selected row inside the visible window.
								if (selectedIndex - scrollTop > visibleRows - 1) {
									scrollTop += 1;
								}
							}
						} else if (viewMode == 2) {
							// text mode
							if (statsScroll < control.summaries.count - statsVisibleRows) statsScroll++;
						}
						break;
					case FIRE:
						if (menuOpen) {
							switch (menuCursor) {
								case 0: // Статистика
									viewMode = 0;
									break;
								case 1: // Добавить
									if (records.size() > 0) {
										// The suggested odometer reading is the last mileage plus
										// the distance its fuel covers at the average rate. For
										// example, 4500 at a consumption rate of 75 adds 600 km.
										if (control.consumptionRate > 0) {
											// предложить одометр
											Refill latest = (Refill) records.lastElement();
											control.paramsScreen.mileage = latest.mileage + 10 * latest.litres / control.consumptionRate;
										}
									}
									control.paramsScreen.showRefill(null);
									break;
								case 2: // Изменить или Список
									// An empty table has no refill to edit.
									if (viewMode == 1 && records.size() > 0) {
										control.paramsScreen.showRefill((Refill) records.elementAt(selectedIndex));
									} else {
										viewMode = 1;
									}
									break;
								case 3: // Минимум
									viewMode = 2;
									statsScroll = 0;
									break;
								case 4: // Период
									periodMenuOpen = true;
									break;
								case 5: // Шрифт
									fontMenuOpen = true;
									break;
								case 6: // Удалить
									deleteMenuOpen = true;
									break;
								case 7: // об Авторе
									control.aboutScreen.display.setCurrent(control.aboutScreen);
									break;
								case 8: // Выход
									control.destroyApp(true);
									// The return skips the repaint after the application is
									// destroyed.
									return;
								default: break;
							}
							// Every choice closes the main menu, and submenus open in its place.
							menuOpen = false;
						} else if (fontMenuOpen) {
							// The cursor value 0..2 is stored, and paint maps 1 to font 8, 2 to
							// font 9 and anything else to 7.
							control.fontSize = fontCursor;
							control.settings.writeString((byte) 0, "" + control.fontSize);
							fontMenuOpen = false;
						} else if (periodMenuOpen) {
							// Cursor 0 is "Отмена". Values 1 and 2 become periodMode, where 2
							// means months and 1 means refill count. The settings are saved before
							// the recalculation reads them.
							if (periodCursor > 0) {
								control.periodMode = periodCursor;
								control.settings.writeString((byte) 1, "" + control.periodMode);
								control.settings.writeString((byte) 2, "" + control.periodMonths);
								control.settings.writeString((byte) 3, "" + control.periodRefills);
								startRecalculation();
							}
							periodMenuOpen = false;
						} else if (deleteMenuOpen) {
							if (deleteCursor > 0) {
								if (deleteCount > records.size()) deleteCount = records.size();
								// удаляет не с указанной позиции, а с начала
								for (loopIndex = 0; loopIndex < deleteCount; loopIndex++) {
									records.removeElementAt(0);
								}
								try {
									// shift records:
									// открывает текущий стор и новый стор со следующим номером
									dataStore = RecordStore.openRecordStore("data" + control.storeNumber, true);
									// The pre-increment gives the new store the next number.
									// Persisting it under key 4 makes the constructor open this
									// store on the next start.
									tempStore = RecordStore.openRecordStore("data" + ++control.storeNumber, true);
								} catch (RecordStoreException ex) {
								}
								control.settings.writeString((byte) 4, "" + control.storeNumber);
								for (loopIndex = 1; loopIndex <= records.size(); loopIndex++) {
									try {
										// Surviving records keep their old ids, which run from
										// deleteCount+1 upward. For example, deleting 3 of 10
										// copies ids 4..10 into ids 1..7 of the fresh store.
										recordBuffer = dataStore.getRecord(loopIndex + deleteCount);
										tempStore.addRecord(recordBuffer, 0, recordBuffer.length);
									} catch (RecordStoreException ex) {
									}
								}
								try {
									dataStore.closeRecordStore();
									// storeNumber - 1 is the store that was just read. It is
									// deleted only after being closed, and only when the new store
									// took every remaining record.
									if (tempStore.getNumRecords() == records.size()) RecordStore.deleteRecordStore("data" + (control.storeNumber - 1));
								} catch (RecordStoreException ex) {
								}
								try {	// извлекает свободный размер хранилища на телефоне
									freeBytes = tempStore.getSizeAvailable();
									tempStore.closeRecordStore();
								} catch (RecordStoreException ex) {
								}
								dataStore = null;
								tempStore = null;
								// recordCount must match the trimmed list, and -1 resets the table
								// scroll.
								recordCount = records.size();
								scrollTop = -1;
								startRecalculation();
							}
							deleteMenuOpen = false;
						} else {
							menuOpen = true;
						}
						break;
				}
				break;
		}
		repaint();
	}

	/**
	 * This draws a centred box as wide as the widest item plus 10 padding, with the selected row
	 * filled in the border colour.
	 */
	private void drawPopupMenu(Graphics gr, String[] items, int selected)
	{
		int menuHeight = items.length * lineHeight;
		int menuWidth = 0;
		for (int loopIndex = 0; loopIndex < items.length; loopIndex++) {
			int w = control.font.measureWidth(items[loopIndex]);
			if (w > menuWidth) menuWidth = w;
		}
		menuWidth += 10;
		int drawTop = (canvasHeight - menuHeight) / 2 - 5;
		gr.setColor(0xC0C8FF);
		gr.fillRoundRect((canvasWidth - menuWidth) / 2 - 5, drawTop, menuWidth + 10, menuHeight + 10, 5, 5);
		gr.setColor(0xDD5555);
		gr.drawRoundRect((canvasWidth - menuWidth) / 2 - 5, drawTop, menuWidth + 10, menuHeight + 10, 5, 5);
		gr.fillRect((canvasWidth - menuWidth) / 2 - 2, drawTop + 6 + lineHeight * selected, menuWidth + 4, lineHeight);
		gr.setColor(0x0000FF);
		int alignX = canvasWidth / 2;
		control.font.setAlignment(4, 1);
		// Starting one line above makes the first row land at drawTop + 5.
		int textY = drawTop - (lineHeight - 5);
		for (int itemIndex = 0; itemIndex < items.length; itemIndex++) {
			control.font.drawText(gr, alignX, textY += lineHeight, items[itemIndex]);
		}
	}

	/**
	 * The flag is set before the thread starts, so keys are blocked and the overlay shows at once.
	 * The thread clears it when done.
	 */
	public final void startRecalculation() {
		recalculating = true;
		recalcThread = new RecalcThread(this);
		recalcThread.start();
	}

}
