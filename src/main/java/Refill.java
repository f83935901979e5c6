/*
 * Holds one refill, either decoded from a record store entry or built from values typed on the
 * entry screen and stamped with today's packed date. A record is a name-length byte, the UTF-8
 * name, a four-byte mileage, two-byte litres, a one-byte remaining, then two-byte date, price and
 * track km, all high byte first. Both constructors start the segment, consumption and cost fields
 * at zero.
 */
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public final class Refill {
   String name;
   int litres;
   int mileage;
   int remaining;
   int trackKm;
   int segmentDistance;
   int segmentLitres;
   int consumption;
   int price;
   int segmentCost;
   short date;
   private int nameLength;

   Refill(byte[] data) {
      this.nameLength = data[0];

      try {
         this.name = new String(data, 1, this.nameLength, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         this.name = "none";
      }

      // Only the top mileage byte keeps its sign, because the lower three are masked, so bytes 00
      // 01 86 A0 give 100000.
      this.mileage = (data[this.nameLength + 1] << 24) + (data[this.nameLength + 2] << 16 & 0xFF0000) + (data[this.nameLength + 3] << 8 & 0xFF00) + (data[this.nameLength + 4] & 255);
      // Two-byte fields are rebuilt high byte first, so bytes 01 2C give 300.
      this.litres = (short)((data[this.nameLength + 5] << 8 & 0xFF00) + (data[this.nameLength + 6] & 255));
      this.remaining = data[this.nameLength + 7];
      this.date = (short)((data[this.nameLength + 8] << 8 & 0xFF00) + (data[this.nameLength + 9] & 255));
      this.price = (short)((data[this.nameLength + 10] << 8 & 0xFF00) + (data[this.nameLength + 11] & 255));
      this.trackKm = (short)((data[this.nameLength + 12] << 8 & 0xFF00) + (data[this.nameLength + 13] & 255));
      this.segmentCost = 0;
      this.consumption = 0;
      this.segmentLitres = 0;
      this.segmentDistance = 0;
   }

   Refill(String name, int litres, int mileage, int remaining, int price, int trackKm) {
      Calendar calendar = Calendar.getInstance();
      this.name = name;
      this.litres = litres;
      this.mileage = mileage;
      this.remaining = remaining;
      this.trackKm = trackKm;
      this.price = price;
      // Packed date: years since 2006 * 384 + month * 32 + day of month
      this.date = (short)((calendar.get(Calendar.YEAR) - 2006) * 384 + (calendar.get(Calendar.MONTH) << 5) + calendar.get(Calendar.DAY_OF_MONTH));
      this.segmentCost = 0;
      this.consumption = 0;
      this.segmentLitres = 0;
      this.segmentDistance = 0;
   }
}
