package se.zalredex.assist.linkage;

parcelable ValidAngleLimitsData;
