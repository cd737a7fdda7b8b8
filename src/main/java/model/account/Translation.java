package model.account;

import org.simpleframework.xml.Root;

/**
 * One code element of a language (Language.translation). Nothing reads its content yet, so other
 * attributes and children are ignored.
 */
@Root(name = "code", strict = false)
public class Translation {
}
