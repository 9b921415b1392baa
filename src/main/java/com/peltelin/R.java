package com.peltelin;

public final class R {

}
