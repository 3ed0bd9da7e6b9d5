package app.element;

/**
 * A laid-out element of a form; only FormXmlBuilder.applyLayout names it.
 */
public class FormElement {
}
