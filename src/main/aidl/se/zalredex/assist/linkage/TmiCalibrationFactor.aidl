package se.zalredex.assist.linkage;

parcelable TmiCalibrationFactor;
