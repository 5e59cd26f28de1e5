/*
 * Replacement of the eu.bl.common library, written from the calls of this project: not the maker's code.
 */
package eu.bl.common.render;

/**
 * Base of an application's renderer, which AppHolder holds.
 */
public class BaseRenderer {
}
