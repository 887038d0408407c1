/*
 * Package-private ContextHolder subclass that declares no members and inherits all behaviour
 * unchanged.
 */
package app.context.impl;

class DefaultContextHolder extends ContextHolder {}
