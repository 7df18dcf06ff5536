package se.zalredex.assist.linkage;

parcelable CylinderConfigData;
