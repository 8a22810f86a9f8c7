/*
 * Concrete package-private BaseException with no added state or behaviour.
 */
package unnamed;

class GenericException extends BaseException {
}
