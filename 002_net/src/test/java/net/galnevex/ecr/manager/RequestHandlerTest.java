package net.galnevex.ecr.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestHandlerTest {
	private final RequestHandler handler = new RequestHandler();

	@Test
	public void purchaseFrameHasLengthTagsAndLrc() {
		// 01, length 0x2D of FF 01 00 .. 11, DF04 amount BCD, DF61, DF81 ECR reference, LRC 2A
		assertEquals("01002DFF0100DF0406000000000100DF610A30FFFFFFFFFFFFFFFFFFDF811030303030303030303030303030303031112A",
				handler.preparePurchaseRequest("100;0;1!", 0));
	}

	@Test
	public void wrongFieldCountForTxnTypeIsRefused() {
		// Type 1 wants four fields and gets three, while type 0 gets only two. Each yields ""
		// instead of a frame.
		assertEquals("", handler.preparePurchaseRequest("100;0;1;", 1));
		assertEquals("", handler.preparePurchaseRequest("100;0;", 0));
	}
}
