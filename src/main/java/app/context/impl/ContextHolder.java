/*
 * Package-private subclass of BaseContextHolder that adds no members of its own.
 */
package app.context.impl;

class ContextHolder extends BaseContextHolder {}
