package com.valravex.icrinterface;

public final class R {}
