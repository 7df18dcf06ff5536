package se.zalredex.assist.sensor;

parcelable AngleData;
