/*
 * An exception built either from a message or from a causing throwable.
 */
package com.belvania.data.error

/**
 * Something asked for was not there: a document, a game, a response.
 */
class NotFoundException : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
