package se.zalredex.assist.linkage;

parcelable GenericSensorData;
