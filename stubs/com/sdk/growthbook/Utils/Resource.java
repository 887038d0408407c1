/*
 * Stand-in for the GrowthBook SDK's Resource type (com.sdk.growthbook.Utils.Resource; the tree
 * carries the SDK's NetworkDispatcher, which names it as the item type of a streamed connection).
 * Nothing in the app makes or reads one, so it holds no members.
 */
package com.sdk.growthbook.Utils;

public abstract class Resource<T> {
}
