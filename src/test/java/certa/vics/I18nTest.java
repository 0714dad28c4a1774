/*
 * Checks I18n's fixed lookups: messages by number, property names per item kind, the yes/no words
 * and the order sign. A number with no text gives "???" instead of failing.
 */
package certa.vics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import certa.vics.I18n.ItemKind;

import org.junit.jupiter.api.Test;

class I18nTest {

	@Test
	void lookupsGiveTheirTextsAndQuestionMarksWithoutText() {
		assertEquals("Сервер запущен", I18n.message(1));
		assertEquals("New License Code", I18n.message(21));
		assertEquals("Комментарий", I18n.prop(ItemKind.POINT, 1));
		assertEquals("Сообщение о поверке (дни)", I18n.prop(ItemKind.POINT, 28));
		assertEquals("Приоритет", I18n.prop(ItemKind.ALARM, 3));
		assertEquals("Разрешение", I18n.prop(ItemKind.COMMAND, 3));
		assertEquals("Комментирование аварий", I18n.prop(ItemKind.USER, 14));
		assertEquals("Неполадки системы", I18n.prop(ItemKind.SUBSCRIBER, 8));
		// POINT has texts at 1 and 28, so 4 shows that a gap inside a kind's numbering also yields
		// the placeholder.
		assertEquals("???", I18n.prop(ItemKind.POINT, 4));
		assertEquals("???", I18n.prop(ItemKind.ALARM, 9));
		assertEquals("да", I18n.yesNo(true));
		assertEquals("нет", I18n.yesNo(false));
		assertEquals("#", I18n.order());
	}
}
