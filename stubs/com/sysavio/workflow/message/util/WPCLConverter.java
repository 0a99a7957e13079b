/*
 * Stand-in for the workflow server's message API, which cannot be had: only what the adaptor calls.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.Message;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Converts between WPCL text and WorkflowMessage. A Parameter holds one Value, none for a null,
 * or with DataType "StringList" one Value for each item of a list.
 */
public class WPCLConverter {
    private static final String STRING_LIST = "StringList";

    public WorkflowMessage convert(Message message) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(message.getPayload().getContent()))).getDocumentElement();
        WorkflowMessage workflowMessage = new WorkflowMessage(root.getAttribute("UID"),
                root.getAttribute("RequestKey"), root.getAttribute("MessageOrigin"), null);
        NodeList parameters = root.getElementsByTagName("Parameter");
        for (int i = 0; i < parameters.getLength(); i++) {
            Element parameter = (Element) parameters.item(i);
            NodeList nodes = parameter.getElementsByTagName("Value");
            List<String> values = new ArrayList<String>();
            for (int j = 0; j < nodes.getLength(); j++) {
                values.add(nodes.item(j).getTextContent());
            }
            workflowMessage.putValue(parameter.getAttribute("Name"), STRING_LIST.equals(parameter.getAttribute("DataType"))
                    ? values : values.isEmpty() ? null : values.get(0));
        }
        return workflowMessage;
    }

    public Message convert(WorkflowMessage message) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("WFSMessage");
        root.setAttribute("Type", String.valueOf(message.getType()));
        root.setAttribute("UID", message.getMessageUID().getUID());
        root.setAttribute("RequestKey", message.getRequestKey());
        root.setAttribute("MessageOrigin", message.getMessageOrigin());
        Element parameterList = document.createElement("ParameterList");
        root.appendChild(document.createElement("MessageBody")).appendChild(parameterList);
        for (Map.Entry<String, Object> entry : message.getValues().entrySet()) {
            Object value = entry.getValue();
            Element parameter = document.createElement("Parameter");
            parameter.setAttribute("DataType", value instanceof List ? STRING_LIST : value instanceof Integer ? "Integer" : "String");
            parameter.setAttribute("Name", entry.getKey());
            List<?> values = value instanceof List ? (List<?>) value : value == null ? List.of() : List.of(value);
            for (Object item : values) {
                parameter.appendChild(document.createElement("Value")).setTextContent(String.valueOf(item));
            }
            parameterList.appendChild(parameter);
        }
        document.appendChild(root);
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return new Message(writer.toString());
    }
}
