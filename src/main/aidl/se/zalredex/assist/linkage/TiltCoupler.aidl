package se.zalredex.assist.linkage;

parcelable TiltCoupler;
