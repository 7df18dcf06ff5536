package se.zalredex.assist.linkage;

parcelable PressureConfigData;
