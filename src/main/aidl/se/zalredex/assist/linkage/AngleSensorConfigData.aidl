package se.zalredex.assist.linkage;

parcelable AngleSensorConfigData;
