import java.util.Vector;

public final class SummaryList {
   Vector items = new Vector();
   private int index;
   int count = 0;

   SummaryList() {
   }

   // Adds the refill to the summary with the same name, or starts a new summary for it.
   final void addRefill(Refill refill) {
      // Linear search by exact name; index reaches count only when no summary matched, and that is
      // what starts a new summary below.
      this.count = this.items.size();
      this.index = 0;

      while(this.index < this.count) {
         FuelSummary summary = (FuelSummary)this.items.elementAt(this.index);
         if (refill.name.compareTo(summary.name) == 0) {
            // A matched refill with zero or negative km adds nothing to the totals and keeps its
            // previous consumption.
            if (refill.segmentDistance > 0) {
               try {
                  refill.consumption = refill.segmentLitres * 10 / refill.segmentDistance;
               } catch (Exception e) {
                  refill.consumption = 0;
               }

               refill.segmentCost = refill.consumption * refill.price / 10;
               summary.totalDistance += refill.segmentDistance;
               summary.totalFuel += refill.segmentLitres;
            }
            break;
         }

         ++this.index;
      }

      if (this.index == this.count) {
         this.items.addElement(new FuelSummary(refill));
         ++this.count;
      }

   }

   final FuelSummary getSummary(int position) {
      return (FuelSummary)this.items.elementAt(position);
   }
}
