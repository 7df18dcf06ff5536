package se.zalredex.assist.sensor;

parcelable PressureData;
