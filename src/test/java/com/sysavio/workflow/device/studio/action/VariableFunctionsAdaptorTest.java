/*
 * Drives VariableFunctionsAdaptor the way WorkflowHost does: init, then canDeliver, then transmit,
 * for one WPCL request per call, built from String and StringList parameter helpers. Each request
 * goes through reply, which also checks canDeliver; ack parses an ack reply back into a
 * WorkflowMessage with WPCLConverter, and assertNack only checks the reply text. Every test sends
 * requests by UID and checks named reply values against worked inputs.
 */
package com.sysavio.workflow.device.studio.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.message.Message;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Sends WPCL requests through VariableFunctionsAdaptor as the server does, and reads the replies.
 */
public class VariableFunctionsAdaptorTest {
    /**
     * JUnit makes a new test-class instance for each test method, so each test gets its own
     * adaptor.
     */
    private final VariableFunctionsAdaptor adaptor = new VariableFunctionsAdaptor();

    @Before
    public void init() {
        // The tests pass no configuration, so they rely on init working with null.
        adaptor.init(null);
    }

    /**
     * The value is inserted unescaped, so callers must pass text that is already valid XML, as the
     * "a &amp; b" case does.
     */
    private static String value(String name, String value) {
        return "<Parameter DataType=\"String\" Name=\"" + name + "\"><Value>" + value + "</Value></Parameter>";
    }

    /**
     * With no items this gives a Parameter with no Value, which WPCLConverter reads as an empty
     * list.
     */
    private static String list(String name, String... items) {
        StringBuilder xml = new StringBuilder("<Parameter DataType=\"StringList\" Name=\"" + name + "\">");
        for (String item : items) {
            xml.append("<Value>").append(item).append("</Value>");
        }
        return xml.append("</Parameter>").toString();
    }

    private static IAdaptorRequest request(String uid, String... parameters) {
        // RequestKey and MessageOrigin are fixed; only the UID and parameters vary between tests.
        Message message = new Message("<WFSMessage Type=\"request\" UID=\"" + uid + "\" RequestKey=\"9\" MessageOrigin=\"3\">"
                + "<MessageBody><ParameterList>" + String.join("", parameters) + "</ParameterList></MessageBody></WFSMessage>");
        // IAdaptorRequest has a single method, so a lambda returning the same Message serves as
        // the request.
        return () -> message;
    }

    /** The reply's WPCL text. */
    private String reply(String uid, String... parameters) throws Exception {
        IAdaptorRequest request = request(uid, parameters);
        // canDeliver is checked before transmit, matching the order the server and WorkflowHost
        // use.
        assertTrue(adaptor.canDeliver(request));
        return adaptor.transmit(request).getMessage().getPayload().getContent();
    }

    /** The values of an ack reply. */
    private WorkflowMessage ack(String uid, String... parameters) throws Exception {
        String reply = reply(uid, parameters);
        // The type is checked in the raw text because WPCLConverter.convert(Message) leaves the
        // parsed message's type null.
        assertTrue(reply, reply.contains("Type=\"ack\""));
        // StringList parameters come back as List<String>; other parameters come back as a String,
        // or null when they have no Value.
        return new WPCLConverter().convert(new Message(reply));
    }

    private void assertNack(String uid, String... parameters) throws Exception {
        String reply = reply(uid, parameters);
        // A nack must also carry an error-message parameter, not just the nack type.
        assertTrue(reply, reply.contains("Type=\"nack\"") && reply.contains("Name=\"error-message\""));
    }

    @Test
    public void canDeliverRefusesUnknownUidAndMalformedXml() {
        assertFalse(adaptor.canDeliver(request("01VF99")));
        // The root element is never closed, so parsing fails; canDeliver must return false here
        // rather than throw.
        Message malformed = new Message("<WFSMessage UID=\"01VF01\">");
        assertFalse(adaptor.canDeliver(() -> malformed));
    }

    @Test
    public void copyStringVariables() throws Exception {
        WorkflowMessage reply = ack("01VF01", value("from1", "a"), value("from2", "b"));
        assertEquals("a", reply.getValue("to1"));
        assertEquals("b", reply.getValue("to2"));
        // Only two sources were sent, so to3 is null whether it is missing from the reply or sent
        // with no Value.
        assertNull(reply.getValue("to3"));
    }

    @Test
    public void copyIntVariables() throws Exception {
        WorkflowMessage reply = ack("01VF02", value("from1", "1"), value("from2", "2"));
        assertEquals("1", reply.getValue("to1"));
        assertEquals("2", reply.getValue("to2"));
    }

    @Test
    public void addStringToList() throws Exception {
        assertEquals(Arrays.asList("a", "b", "c"), ack("01VF03", list("list", "a", "b"), value("string", "c")).getParameterValue("newlist"));
    }

    @Test
    public void addUniqueStringToListKeepsListWhenPresent() throws Exception {
        assertEquals(Arrays.asList("a", "b"), ack("01VF04", list("list", "a", "b"), value("string", "b")).getParameterValue("newlist"));
    }

    @Test
    public void deleteStringFromListRemovesFirstOnly() throws Exception {
        // From [a, b, a], removing "a" drops only the first match, leaving [b, a].
        assertEquals(Arrays.asList("b", "a"), ack("01VF05", list("list", "a", "b", "a"), value("string", "a")).getParameterValue("newlist"));
    }

    @Test
    public void deleteItemFromListAtIndex() throws Exception {
        assertEquals(Arrays.asList("a", "c"), ack("01VF06", list("list", "a", "b", "c"), value("index", "1")).getParameterValue("newlist"));
        // Index 5 on a two-item list is out of range and must give a nack, not an exception.
        assertNack("01VF06", list("list", "a", "b"), value("index", "5"));
    }

    @Test
    public void copyMixedVariables() throws Exception {
        WorkflowMessage reply = ack("01VF07", value("fromint1", "1"), value("fromstring1", "x"));
        assertEquals("1", reply.getValue("toint1"));
        assertEquals("x", reply.getValue("tostring1"));
    }

    @Test
    public void copyListVariable() throws Exception {
        // The surrounding spaces in " a" and "b " are trimmed in the copy.
        assertEquals(Arrays.asList("a", "b"), ack("01VF08", list("from", " a", "b ")).getParameterValue("to"));
    }

    @Test
    public void copyStringVariableAndStringToUrl() throws Exception {
        assertEquals("x", ack("01VF09", value("from", "x"), value("other", "y")).getValue("to"));
        assertEquals("http://h/p", ack("01VF11", value("from", "http://h/p"), value("other", "y")).getValue("to"));
    }

    @Test
    public void listContainsMatchesWholeStringPattern() throws Exception {
        // "b.*" must match a whole item: "a" fails and "bc" at index 1 is the first match, so 1;
        // plain "b" matches no whole item, so -1.
        assertEquals("1", ack("01VF10", list("list", "a", "bc", "bd"), value("string", "b.*")).getValue("index"));
        assertEquals("-1", ack("01VF10", list("list", "a", "bc"), value("string", "b")).getValue("index"));
    }

    @Test
    public void joinList() throws Exception {
        // Items are joined with a bare comma and no spaces.
        assertEquals("a,b,c", ack("01VF12", list("list", "a", "b", "c")).getValue("string"));
    }

    @Test
    public void logVariableNeedsLevel() throws Exception {
        ack("01VF13", value("name", "n"), value("value", "v"), value("level", "info"));
        // The same request without a level parameter gives a nack.
        assertNack("01VF13", value("name", "n"), value("value", "v"));
    }

    @Test
    public void triggerTemplateWritesMessageIntoMqFolder() throws Exception {
        // The adaptor writes into this fixed absolute folder, so the test creates it and compares
        // listings before and after.
        File folder = new File("/opt/sysavio/cms/workflow/mq");
        folder.mkdirs();
        List<File> before = Arrays.asList(folder.listFiles());
        ack("01VF14", value("templateName", "T"), value("titleId", "t1"), value("providerId", "p1"),
                value("parameterName1", "n1"), value("parameterValue1", "a &amp; b"));
        List<File> written = new ArrayList<File>(Arrays.asList(folder.listFiles()));
        written.removeAll(before);
        assertEquals(1, written.size());
        String wpcl = new String(Files.readAllBytes(written.get(0).toPath()), "UTF-8");
        // The file is deleted before the asserts, so a failed assert leaves nothing behind in the
        // folder.
        written.get(0).delete();
        assertTrue(wpcl, wpcl.contains("<CommandParameter Name=\"_template\" Value=\"T\"/>"));
        // The written WPCL is tab-indented, with each Value on its own line under its Parameter.
        assertTrue(wpcl, wpcl.contains("Name=\"titleId\">\n\t\t\t\t<Value>t1</Value>"));
        // The ampersand in the parameter value comes out escaped in the written file.
        assertTrue(wpcl, wpcl.contains("Name=\"n1\">\n\t\t\t\t<Value>a &amp; b</Value>"));
    }

    @Test
    public void getMapValueFromList() throws Exception {
        assertEquals("B", ack("01VF15", list("keylist", "a", "b"), list("valuelist", "A", "B"), value("key", "b")).getValue("value"));
        // An absent key yields an empty string, not null.
        assertEquals("", ack("01VF15", list("keylist", "a", "b"), list("valuelist", "A", "B"), value("key", "c")).getValue("value"));
        // Three inputs where the key list is longer than the value list must give a nack.
        assertNack("01VF15", list("keylist", "a", "b"), list("valuelist", "A"), value("key", "b"));
    }

    @Test
    public void putMapValueIntoList() throws Exception {
        // The new key and value go on the end of their lists: [a] becomes [a, b] and [A] becomes
        // [A, B].
        WorkflowMessage reply = ack("01VF16", list("keylist", "a"), list("valuelist", "A"), value("key", "b"), value("value", "B"));
        assertEquals(Arrays.asList("a", "b"), reply.getParameterValue("newKeylist"));
        assertEquals(Arrays.asList("A", "B"), reply.getParameterValue("newValuelist"));
    }

    @Test
    public void sortList() throws Exception {
        assertEquals(Arrays.asList("a", "b", "c"), ack("01VF17", list("list", "c", "a", "b")).getParameterValue("newlist"));
    }

    @Test
    public void deleteFromListByListAndString() throws Exception {
        // Every "b" listed in removeList is removed, along with the string "c": [a, b, c, b]
        // becomes [a].
        assertEquals(Arrays.asList("a"), ack("01VF18", list("list", "a", "b", "c", "b"), list("removeList", "b"), value("string", "c")).getParameterValue("newlist"));
        // The string parameter may be left out; then only removeList items are removed.
        assertEquals(Arrays.asList("a", "c"), ack("01VF18", list("list", "a", "b", "c"), list("removeList", "b")).getParameterValue("newlist"));
    }

    @Test
    public void putAssetIdAndAssetTypeIntoList() throws Exception {
        // "a, b" is split at the comma and trimmed, and each id is appended with the asset type T,
        // so [x] becomes [x, a, b] and [X] becomes [X, T, T].
        WorkflowMessage reply = ack("01VF51", list("keylist", "x"), list("valuelist", "X"), value("assetIds", "a, b"), value("assetType", "T"));
        assertEquals(Arrays.asList("x", "a", "b"), reply.getParameterValue("newKeylist"));
        assertEquals(Arrays.asList("X", "T", "T"), reply.getParameterValue("newValuelist"));
    }
}
