from de.eltevio.planout.po2.portCommunicator import PortCommunicatorTest

PROTOCOL_MAP = {"ECHO": PortCommunicatorTest.SayProtocol, "NURCLIENT": PortCommunicatorTest.SayProtocol}
