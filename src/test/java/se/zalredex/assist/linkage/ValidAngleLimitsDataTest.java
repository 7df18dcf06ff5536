/*
 * Writes angle limits into a Parcel, reads them back through CREATOR, and checks that the limits
 * given in degrees are also reported in radians.
 */
package se.zalredex.assist.linkage;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidAngleLimitsDataTest {

    @Test
    public void angleLimitsSurviveTheParcelRoundTripInDegreesAndRadians() {
        Parcel parcel = Parcel.obtain();
        // The limits are -45 and 90 degrees, which are -π/4 and π/2 in radians.
        new ValidAngleLimitsData(4, 9, -45f, 90f).writeToParcel(parcel, 0);
        // The position is reset to 0 so that reading starts at the first value written.
        parcel.setDataPosition(0);
        ValidAngleLimitsData read = ValidAngleLimitsData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(4, read.getId());
        assertEquals(9, read.getLinkageId());
        assertEquals(-45f, read.getLowerLimitDegrees(), 0);
        assertEquals(90f, read.getUpperLimitDegrees(), 0);
        assertEquals(-Math.PI / 4, read.getLowerLimitRadians(), 1e-6);
        assertEquals(Math.PI / 2, read.getUpperLimitRadians(), 1e-6);
    }
}
