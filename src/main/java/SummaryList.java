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
         FuelSummary summary;
         if (refill.name.compareTo((summary = (FuelSummary)this.items.elementAt(this.index)).name) == 0) {
            // A matched refill with zero or negative litres adds nothing to the totals and keeps
            // its previous consumption.
            if (refill.segmentLitres > 0) {
               Refill current = refill;
               FuelSummary target = summary;

               try {
                  current.consumption = current.segmentDistance * 10 / current.segmentLitres;
               } catch (Exception e) {
                  current.consumption = 0;
               }

               current.segmentCost = current.consumption * current.price / 10;
               target.totalFuel += current.segmentLitres;
               target.totalDistance += current.segmentDistance;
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

   final FuelSummary getRefill(int position) {
      return (FuelSummary)this.items.elementAt(position);
   }
}
