package app.context.impl;

/**
 * The base of ContextHolder and DefaultContextHolder.
 */
class BaseContextHolder {}
