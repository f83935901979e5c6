/*
 * Rebuilds the refill statistics on a thread started by StatsCanvas.startRecalculation: it walks
 * screen.records in order, fills each refill's segment from the next record, adds counted segments
 * to the screen's totals and feeds control.summaries, then sorts the summaries by consumption.
 * Which segments count depends on periodMode, either recent months or the last periodRefills
 * records.
 */
import java.util.Calendar;

/**
 * Used to Recalculate refill store
 */
final class RecalcThread extends Thread {

	private final StatsCanvas screen;
	private Refill currentEntry, blankEntry;
	private Refill previousEntry;
	private int index, boundary;
	private boolean counted;

	RecalcThread(StatsCanvas sc)
	{
		screen = sc;
	}

	public final void run()
	{
		screen.refillCount = screen.recalcPercent = screen.totalFuel = screen.totalDistance = screen.countedCost = screen.totalCost = 0;
		previousEntry = null;
		blankEntry = new Refill("", 0, 0, 0, 0, 0);
		screen.control.summaries.items.removeAllElements();
		screen.control.summaries.count = 0;
		if (screen.control.periodMode == 2) {
			screen.calendar = Calendar.getInstance();
			screen.currentMonth = screen.calendar.get(Calendar.MONTH);
			screen.currentDay = screen.calendar.get(Calendar.DAY_OF_MONTH);
			screen.yearOffset = screen.calendar.get(Calendar.YEAR) - 2006;
			boundary = 0;
		} else {
			// For example, 20 records and periodRefills 5 give boundary 15, so the segments ending
			// at records 15 to 19 count; fewer records than periodRefills clamp it to 0.
			boundary = screen.recordCount - screen.control.periodRefills;
			if (boundary < 0) boundary = 0;
		}
		for (index = 0; index < screen.recordCount; index++) {
			screen.recalcPercent = index * 100 / screen.recordCount;
			currentEntry = (Refill) screen.records.elementAt(index);
			counted = false; // by default, refill is not counted
			if (previousEntry != null) {
				previousEntry.segmentDistance = currentEntry.mileage - previousEntry.mileage;
				previousEntry.segmentLitres = previousEntry.litres + 100 * previousEntry.remaining - 100 * currentEntry.remaining;
				// decide whether entry is in range
				if (screen.control.periodMode == 2) {
					// The date keeps the day in date % 32, the month in (date % 384) / 32 and the
					// year in date / 384, and adding periodMonths moves the record forward. For
					// example, with periodMonths 3 and today being 10 June (month 5), a record
					// from 12 March gives 2 + 3 = 5 and counts, but one from 9 March does not.
					screen.recordMonth = (currentEntry.date % 384) / 32 + (currentEntry.date / 384 - screen.yearOffset) * 12
					+ screen.control.periodMonths;
					counted = (screen.recordMonth >= screen.currentMonth)
					&& ((screen.recordMonth != screen.currentMonth) || ((currentEntry.date % 32) >= screen.currentDay));
				} else if (index >= boundary) {
					counted = true;
				}
			}
			if (counted) {
				screen.totalDistance += previousEntry.segmentDistance;
				screen.totalFuel += previousEntry.litres;
				screen.control.summaries.addRefill(previousEntry);
				screen.countedCost += previousEntry.litres * previousEntry.price / 100;
				screen.refillCount++;
			} else {
				// An uncounted refill still makes one summary call, using the shared blankEntry
				// with zero figures and the current name.
				blankEntry.name = currentEntry.name;
				screen.control.summaries.addRefill(blankEntry);
			}
			// totalCost covers every record, while countedCost covers only the counted segments.
			screen.totalCost += currentEntry.litres * currentEntry.price / 100;
			previousEntry = currentEntry;
			screen.control.lastRemaining = currentEntry.remaining;
			screen.control.lastPrice = currentEntry.price;
			screen.control.lastMileage = currentEntry.mileage;
			screen.control.lastLitres = currentEntry.litres;
			screen.repaint();
		}
		if (previousEntry != null) {
			// The loop only hands over previous entries, so the last record is added here.
			screen.control.summaries.addRefill(previousEntry);
		}

		// Neighbours are swapped when the first has the higher consumption, so the list runs from
		// the lowest; a summary with no km counts as the highest. The forward pass takes the
		// highest to the end, and the backward pass starts again after each swap until nothing
		// moves.
		SummaryList list = screen.control.summaries;
		for (int i = 1; i < list.count; i++) {
			FuelSummary first = (FuelSummary) list.items.elementAt(i - 1);
			FuelSummary second = (FuelSummary) list.items.elementAt(i);
			if (second.totalDistance > 0 && (first.totalDistance <= 0 || first.totalFuel * 10 / first.totalDistance > second.totalFuel * 10 / second.totalDistance)) {
				list.items.setElementAt(second, i - 1);
				list.items.setElementAt(first, i);
			}
		}
		for (int i = list.count - 2; i > 0; i--) {
			FuelSummary first = (FuelSummary) list.items.elementAt(i - 1);
			FuelSummary second = (FuelSummary) list.items.elementAt(i);
			if (second.totalDistance > 0 && (first.totalDistance <= 0 || first.totalFuel * 10 / first.totalDistance > second.totalFuel * 10 / second.totalDistance)) {
				list.items.setElementAt(second, i - 1);
				list.items.setElementAt(first, i);
				// Setting i to count - 1 makes the decrement restart the backward pass at count -
				// 2.
				i = list.count - 1;
			}
		}

		// Clearing the flag before repainting removes the progress overlay and lets keyPressed act
		// again.
		screen.recalculating = false;
		screen.repaint();
		screen.recalcThread = null;
	}
}
