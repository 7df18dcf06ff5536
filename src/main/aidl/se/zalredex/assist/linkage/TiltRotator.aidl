package se.zalredex.assist.linkage;

parcelable TiltRotator;
