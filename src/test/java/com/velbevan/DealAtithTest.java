/*
 * Tests DealAtith's four entry points: getResult evaluates an infix expression to an int, getBl
 * turns one into a postfix token array, creatAtith generates formulas, and printOperForm appends
 * what has been recorded to ../result.txt. All tests share that file, so the written helper notes
 * its size before printOperForm and reads back only the newly appended bytes. Recording depends on
 * call order: getResult with true, or creatAtith, must run before printOperForm, which writes a
 * header line and then the recorded lines.
 */
package com.velbevan;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DealAtithTest {
    // Surefire runs in target/test-run, so printOperForm's ../result.txt is target/result.txt.
    private static final Path RESULT = Path.of("../result.txt");

    /** Calls printOperForm and returns what it appended to ../result.txt, split at CRLF. */
    private static List<String> written(DealAtith atith) throws IOException {
        // A missing file counts as size 0, so its whole content after the call is treated as
        // appended.
        long before = Files.exists(RESULT) ? Files.size(RESULT) : 0;
        atith.printOperForm();
        byte[] all = Files.readAllBytes(RESULT);
        String added = new String(all, (int) before, (int) (all.length - before));
        // Requiring a trailing CRLF checks that the last appended line is terminated too.
        assertTrue(added.endsWith("\r\n"), added);
        return Arrays.asList(added.split("\r\n"));
    }

    @Test
    void mainPrints34() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured so the printed result can be compared; the finally block restores
        // System.out even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            DealAtith.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        // trim drops the line terminator printed after the value.
        assertEquals("34", out.toString().trim());
    }

    @Test
    void getResultEvaluatesAndRecords() throws IOException {
        DealAtith atith = new DealAtith();
        // Worked example: 6+7 is 13, 3*13 is 39, and 39-5 is 34.
        assertEquals(34, atith.getResult("3*(6+7)-5", true));
        assertTrue(written(atith).contains("3*(6+7)-5=34"));
    }

    @Test
    void getBlGivesPostfix() {
        // "*" outranks "-", so 2 and 3 pair up first, and "-" comes last.
        assertArrayEquals(new String[]{"7", "2", "3", "*", "-"}, new DealAtith().getBl("7-2*3"));
    }

    @Test
    void getResultKeepsBracketsAndPrecedence() {
        DealAtith atith = new DealAtith();
        // a ")" before the end of the expression
        assertEquals(39, atith.getResult("(6+7)*3", false));
        assertEquals(12, atith.getResult("2*(3-1+4)", false));
        // only operators of equal or higher priority are popped
        assertEquals(25, atith.getResult("1+2*3*4", false));
        // "÷" is accepted as division, and equal-priority operators apply left to right: 8÷4 is 2,
        // 2*3 is 6, and 1+6 is 7.
        assertEquals(7, atith.getResult("1 + 8 ÷ 4 * 3", false));
        // brackets spaced as creatAtith writes them
        assertEquals(13, atith.getResult("3 + ( 4 - 2 ) * 5", false));
        assertEquals(15, atith.getResult("( 1 + 8 + 9 - 3 )", false));
    }

    @Test
    void getBlLeavesNoBracketInPostfix() {
        DealAtith atith = new DealAtith();
        assertArrayEquals(new String[]{"6", "7", "+", "3", "*"}, atith.getBl("(6+7)*3"));
        assertArrayEquals(new String[]{"3", "6", "7", "+", "*", "5", "-"}, atith.getBl("3*(6+7)-5"));
        assertArrayEquals(new String[]{"1", "2", "3", "*", "4", "*", "+"}, atith.getBl("1+2*3*4"));
        String[] spaced = atith.getBl("3 + ( 4 - 2 ) * 5");
        // Tokens from spaced input may keep surrounding blanks, so they are trimmed before
        // comparing.
        assertArrayEquals(new String[]{"3", "4", "2", "-", "5", "*", "+"}, Arrays.stream(spaced).map(String::trim).toArray());
    }

    @Test
    void creatAtithRecordsCountFormulas() throws IOException {
        for (boolean withMulDiv : new boolean[]{false, true}) {
            for (boolean withBrackets : new boolean[]{false, true}) {
                DealAtith atith = new DealAtith();
                atith.creatAtith(20, 3, 1, 10, withMulDiv, withBrackets);
                List<String> lines = written(atith);
                // One header line plus the 20 requested formulas gives 21 lines.
                assertEquals(21, lines.size());
                for (String formula : lines.subList(1, lines.size())) {
                    assertEquals(withBrackets, formula.contains("( ") && formula.contains(" )"), formula);
                    // At most one bracket pair may appear in a formula.
                    assertTrue(formula.indexOf('(') == formula.lastIndexOf('(') && formula.indexOf(')') == formula.lastIndexOf(')'), formula);
                    // Removing the brackets together with their inner spaces leaves tokens split
                    // by single spaces: numbers at even indexes and operators at odd ones.
                    String[] parts = formula.replace("( ", "").replace(" )", "").split(" ");
                    assertEquals(7, parts.length, formula);
                    for (int i = 0; i < parts.length; i++) {
                        if (i % 2 == 0) {
                            int number = Integer.parseInt(parts[i]);
                            assertTrue(number >= 1 && number <= 10, formula);
                        } else {
                            assertTrue((withMulDiv ? "+-*÷" : "+-").contains(parts[i]), formula);
                        }
                    }
                }
            }
        }
    }

    @Test
    void creatAtithWritesNoNegativeAnswer() throws IOException {
        for (boolean withMulDiv : new boolean[]{false, true}) {
            // with brackets, the bracket must not regroup the checked formula into a negative answer
            for (boolean withBrackets : new boolean[]{false, true}) {
                DealAtith atith = new DealAtith();
                // 2000 formulas per flag combination, so a rare negative answer is likely to show
                // up.
                atith.creatAtith(2000, 2, 3, 10, withMulDiv, withBrackets);
                List<String> lines = written(atith);
                for (String formula : lines.subList(1, lines.size())) {
                    // Passing false re-evaluates each formula without adding it to the record.
                    assertTrue(atith.getResult(formula, false) >= 0, formula);
                }
            }
        }
    }

    @Test
    void printOperFormAppendsUnderStudentNumber() throws IOException {
        DealAtith atith = new DealAtith();
        atith.getResult("7-2", true);
        List<String> expected = List.of("学号：1234567890", "7-2=5");
        assertEquals(expected, written(atith));
        // A second call writes the same lines again, so printing leaves the record in place.
        assertEquals(expected, written(atith));
    }
}
