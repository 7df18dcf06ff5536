package se.zalredex.assist.linkage;

parcelable LinkageConfigData;
