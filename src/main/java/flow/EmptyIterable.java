/*
 * Shared empty sequence: truncating it at any index returns the same singleton, and iterating it
 * yields no items.
 */
package flow;

import kotlin.collections.EmptyIterator;

import java.util.Iterator;

public final class EmptyIterable implements ItemSequence, TruncatableSequence {
  public static final EmptyIterable INSTANCE = new EmptyIterable();

  @Override
  public EmptyIterable truncate(int flowIndex) {
    return INSTANCE;
  }
  
  @Override
  public Iterator iterator() {
    return EmptyIterator.INSTANCE;
  }
}
