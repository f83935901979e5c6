/**
 * Besides copying the period totals, building an entry writes consumption and cost back into the
 * record. For example, distance 500 and liters 40 give 500 * 10 / 40 = 125. With zero liters, both
 * fields keep their old values.
 */
final class HistoryEntry {

    String title;
    int liters;
    int distance;

    HistoryEntry(final RefuelRecord record) {
        title = new String(record.title);
        liters = record.periodLiters;
        distance = record.periodDistance;

        if (record.periodLiters != 0) {

            // Consumption from the period's distance and fuel
            try {
                record.consumption = record.periodDistance * 10 / record.periodLiters;
            } catch (Exception e) {
                record.consumption = 0;
            }

            // Cost derived from consumption and price
            record.cost = record.consumption * record.price / 10;
        }
    }

}
