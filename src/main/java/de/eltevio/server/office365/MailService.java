/*
 * Sends one mail through the Graph sendMail endpoint. It fetches a bearer token, builds the JSON
 * message with one recipient and an optional attachment, then POSTs it for the sender's mailbox.
 * Only a 202 response counts as success.
 */
package de.eltevio.server.office365;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailService {
	
    private static final Logger LOG = LoggerFactory.getLogger(MailService.class);


	
	private final MailProperties  props;
    private final ObjectMapper 	  objectMapper;
    private final HttpClient	  httpClient;

    /**
     * The JSON mapper and HTTP client are created once per service and reused for every send.
     */
    public MailService(MailProperties props) {
        this.props = props;
        this.objectMapper = new ObjectMapper();
        this.httpClient = HttpClient.newHttpClient();
    }

    public void sendMail(String from, String to, String subject, String htmlBody, byte[] fileBytes, String fileName, String contentType) throws Exception {
        // The token is obtained before any JSON is built, so a token failure aborts before a
        // request is made.
        String accessToken = GraphTokenProvider.getAccessToken(props);

        ObjectNode message = objectMapper.createObjectNode();
        message.put("subject", subject);
        ObjectNode bodyNode = objectMapper.createObjectNode();
        // The body is always declared as HTML, so plain text is shown as HTML by the recipient's
        // client.
        bodyNode.put("contentType", "HTML");
        bodyNode.put("content", htmlBody);
        message.set("body", bodyNode);

        ArrayNode toRecipients = message.putArray("toRecipients");
        ObjectNode recipient = toRecipients.addObject();
        ObjectNode emailAddress = recipient.putObject("emailAddress");
        // The whole to string becomes one address; it is not split on commas.
        emailAddress.put("address", to);

        ObjectNode fromNode = message.putObject("from");
        ObjectNode fromEmail = fromNode.putObject("emailAddress");
        fromEmail.put("address", from);

        // An attachment is added only when both bytes and file name are present. Graph
        // fileAttachment expects Base64 content, and a missing content type falls back to
        // application/octet-stream.
        if (fileBytes != null && fileName != null) {
            ObjectNode attachment = objectMapper.createObjectNode();
            attachment.put("@odata.type", "#microsoft.graph.fileAttachment");
            attachment.put("name", fileName);
            attachment.put("contentBytes", Base64.getEncoder().encodeToString(fileBytes));
            attachment.put("contentType", contentType != null ? contentType : "application/octet-stream");
            message.putArray("attachments").add(attachment);
        }

        ObjectNode mailJson = objectMapper.createObjectNode();
        mailJson.set("message", message);
        mailJson.put("saveToSentItems", "true");

        LOG.info("Versende Mail von " + from + " an " + to);

        // The sender address goes into the path, so the mail is sent from that mailbox and the
        // token must allow sending as it.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(props.getGraphUrl() + "/users/" + from + "/sendMail"))
                .header("Authorization", "Bearer " + accessToken)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(mailJson.toString()))
                .build();

        HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());

        // Any other status, even another 2xx, throws with the response body, after logging it.
        if (response.statusCode() != 202) {
            LOG.error("Fehler beim Mailversand von: " + from + " an: " + to + " - Status: " + response.statusCode() + ", Antwort: " + response.body());
            throw new RuntimeException("Mailversand fehlgeschlagen mit Status " + response.statusCode() + ". Antwort: " + response.body());
        }

        LOG.info("Mail erfolgreich gesendet von: " + from + " an: " + to);
    }
}
