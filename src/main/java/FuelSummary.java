final class FuelSummary {
    String name;
    int totalFuel;
    int totalDistance;

    FuelSummary(Refill refill) {
        name = new String(refill.name);
        totalFuel = refill.segmentLitres;
        totalDistance = refill.segmentDistance;

        // Zero litres skip the division; consumption is distance × 10 / litres, so 450 over 40
        // gives 112.
        if (refill.segmentLitres != 0) {
            try {
                refill.consumption = refill.segmentDistance * 10 / refill.segmentLitres;
            } catch (Exception e) {
                refill.consumption = 0;
            }
            refill.segmentCost = refill.consumption * refill.price / 10;
        }
    }
}
