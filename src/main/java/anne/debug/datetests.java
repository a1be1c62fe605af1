/*
 * Converts an era/year/month/day date into a day count and prints and returns it. For "BC" it
 * counts days from LocalDate year -10800, January 1, to the date at the negated year. Otherwise it
 * counts days from 1 January of year 1 and shifts the count by NeuronDate.JAN1YEAR0001AD plus one.
 * main only constructs NeuronDate values for sample BC and AD dates.
 */
package anne.debug;

import anne.neurons.NeuronDate;

import brs.http.ParameterException;

import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.ChronoUnit;

public class datetests {
    public static long calcANNE_EPOCH(String era, int year, int month, int day) {
        // A null or any other era string falls to the AD branch, because the literal is the
        // receiver of equals.
        if("BC".equals(era)) {
            LocalDate localEpoch0=LocalDate.of(-10800, Month.JANUARY, 1);
            LocalDate locaThisDate = LocalDate.of(-year, month, day);
            long daysBetween_BC = ChronoUnit.DAYS.between(localEpoch0, locaThisDate);

            System.out.println(month + "-" + day + "-" + year + " " + era + "   AED:" + daysBetween_BC);
            return daysBetween_BC;
        }
        else {
            LocalDate Jan1Year0001AD=LocalDate.of(1, Month.JANUARY, 1);
            LocalDate locaThisDate = LocalDate.of(year, month, day);
            // Example: 1-1-2 AD is 1 day after the start, so the result is JAN1YEAR0001AD + 2;
            // 1-1-1 AD gives JAN1YEAR0001AD + 1.
            long rez = ChronoUnit.DAYS.between(Jan1Year0001AD, locaThisDate) + NeuronDate.JAN1YEAR0001AD+1;

            System.out.println(month + "-" + day + "-" + year + " " + era + "   AED:" + rez);
            return rez;
        }
    }

    public static void main(String[] args) throws ParameterException {
        NeuronDate dated= new NeuronDate(1,12,31,"BC");
        NeuronDate dateaa= new NeuronDate(1,1,1,"AD");
        NeuronDate datea= new NeuronDate(1,1,2,"AD");
        NeuronDate date = new NeuronDate(2022,2,10,"AD");
        NeuronDate date2 = new NeuronDate(2023,2,10,"AD");
        NeuronDate date3 = new NeuronDate(2024,1,30,"AD");
        NeuronDate date4 = new NeuronDate(2000,1,30,"BC");
        NeuronDate date5 = new NeuronDate(10700,1,30,"AD");
    }
}
