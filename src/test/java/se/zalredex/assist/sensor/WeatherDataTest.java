/*
 * Sends a WeatherData with some fields set through a Parcel, reads it back through CREATOR, and
 * checks that set and unset fields both keep their values.
 */
package se.zalredex.assist.sensor;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    @Test
    public void weatherDataSurvivesTheParcelRoundTrip() {
        WeatherData weather = new WeatherData();
        weather.windSpeed = 7.5;
        weather.atmPressure = 1013.25;
        weather.temperatureSqi = 2;
        weather.atmPressureSqi = 3;
        Parcel parcel = Parcel.obtain();
        weather.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WeatherData read = WeatherData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(7.5, read.windSpeed, 0);
        // windDirection is never set, so it must come back as its default 0.0.
        assertEquals(0.0, read.windDirection, 0);
        assertEquals(1013.25, read.atmPressure, 0);
        assertEquals(2, read.temperatureSqi);
        assertEquals(3, read.atmPressureSqi);
    }
}
