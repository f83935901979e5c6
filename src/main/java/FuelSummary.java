/**
 * Starts one name's totals from a refill's segment km and litres and, for non-zero km, sets that
 * refill's consumption and its cost as consumption × price / 10.
 */
final class FuelSummary {
    String name;
    int totalDistance;
    int totalFuel;

    FuelSummary(Refill refill) {
        name = refill.name;
        totalDistance = refill.segmentDistance;
        totalFuel = refill.segmentLitres;

        // Zero km skip the division; consumption is fuel × 10 / km, so 450 over 40
        // gives 112.
        if (refill.segmentDistance != 0) {
            try {
                refill.consumption = refill.segmentLitres * 10 / refill.segmentDistance;
            } catch (Exception e) {
                refill.consumption = 0;
            }
            refill.segmentCost = refill.consumption * refill.price / 10;
        }
    }
}
