// Stand-in for the LoopMe SDK's banner ad type; the app only holds and type-tests it.
package com.loopme;

public class LoopMeBanner {
}
