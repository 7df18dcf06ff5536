package se.zalredex.assist.common;

parcelable Point3D;
