/*
 * Declares only a private logger and no other members.
 */
package app.nettest

import logging.Logger2

object SingletonHolder {
    private val log = Logger2.create(SingletonHolder::class.java.name)
}
