package se.zalredex.assist.linkage;

parcelable DemolitionBoomsetConfirmation;
