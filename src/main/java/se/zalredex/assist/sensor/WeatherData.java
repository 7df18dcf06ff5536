/*
 * Holds one set of weather readings (wind speed, wind direction, temperature, atmospheric
 * pressure) as doubles, each paired with an int Sqi value, all defaulting to zero. The object can
 * be passed in a Parcel: writeToParcel writes the four doubles and then the four ints, and CREATOR
 * rebuilds an instance through the private constructor, which reads them back in the same order.
 */
package se.zalredex.assist.sensor;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherData implements SensorSqi, Parcelable {
    public double windSpeed = 0.0;
    public double windDirection = 0.0;
    public double temperature = 0.0;
    public double atmPressure = 0.0;
    public int windSpeedSqi = 0;
    public int windDirectionSqi = 0;
    public int temperatureSqi = 0;
    public int atmPressureSqi = 0;

    public WeatherData() {

    }


    private WeatherData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; the private constructor fills the
     * fields from the parcel.
     */
    public static final Parcelable.Creator<WeatherData> CREATOR =
            new Parcelable.Creator<WeatherData>() {
                public WeatherData createFromParcel(Parcel in) {
                    return new WeatherData(in);
                }

                public WeatherData[] newArray(int size) {
                    return new WeatherData[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order is the parcel layout, and readFromParcel must follow it exactly, or
        // values land in the wrong fields.
        dest.writeDouble(windSpeed);
        dest.writeDouble(windDirection);
        dest.writeDouble(temperature);
        dest.writeDouble(atmPressure);
        dest.writeInt(windSpeedSqi);
        dest.writeInt(windDirectionSqi);
        dest.writeInt(temperatureSqi);
        dest.writeInt(atmPressureSqi);
    }

    /**
     * Reads in the same order writeToParcel writes: four doubles, then four ints.
     */
    private void readFromParcel(Parcel in) {
        windSpeed = in.readDouble();
        windDirection = in.readDouble();
        temperature = in.readDouble();
        atmPressure = in.readDouble();
        windSpeedSqi = in.readInt();
        windDirectionSqi = in.readInt();
        temperatureSqi = in.readInt();
        atmPressureSqi = in.readInt();
    }
}
