package unnamed;

/**
 * The rules RuleBasedParser applies, in order.
 */
interface RequestIterable extends Iterable<ItemSource<?>> {
}
