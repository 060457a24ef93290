// Stand-in for the low-code platform: a date field's editor; the first day the user may pick is
// what it shows.
package kd.bos.form.field;

import java.util.Date;

public class DateEdit extends FieldEdit {
    private Date minDate;

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    /**
     * This stub ignores the date, so any later day stays pickable; on the platform it sets the
     * last day the user may pick.
     */
    public void setMaxDate(Date maxDate) {
    }

    public Date getMinDate() {
        return minDate;
    }
}
