/*
 * Walks a family invitation end to end through FamilyRetrofitApi against the server CloudStubRule
 * runs. The guest signs up first and the head second, and the home is created right after the head
 * signs up. CloudSession.use then switches the active user, so UserSettings.getUserToken returns
 * that user's token for every request built after it. The guest sees one invite and gets 403 for
 * the member list until he approves; afterwards the head sees both members. The test ends with a
 * token-service query of the guest's phone number status.
 */
package com.cydalin.spotmau.family.api;

import static org.junit.Assert.assertEquals;

import com.cydalin.spotmau.family.bean.FamilyMemberInfo;
import com.cydalin.spotmau.family.bean.FamilyMembersReq;
import com.cydalin.spotmau.family.bean.FamilyOperationRequest;
import com.cydalin.spotmau.family.bean.FamilyUserInvite;
import com.cydalin.spotmau.family.bean.UserInvitesRequest;
import com.cydalin.spotmau.user.CloudSession;
import com.cydalin.spotmau.user.bean.User;
import com.cydalin.spotmau.util.UserSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.http.ServiceFactory;
import app.net.http.model.RequestConfig;

import cloudstub.CloudStubRule;

/**
 * A family and its members through FamilyRetrofitApi, built as FamilyManager builds it, against
 * the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS on both ends: the stand-in runs in this JVM
public class FamilyRetrofitApiCloudTest {

    @Rule
    public CloudStubRule cloud = new CloudStubRule();

    @Test
    public void invitedUserWhoApprovesBecomesAMember() throws Exception {
        User guest = CloudSession.signUp(cloud, "13800000008", "pw");
        User head = CloudSession.signUp(cloud, "13800000007", "pw");
        int home = CloudSession.createHome("Home");
        // One api object serves both users: every request carries the token of whoever is active
        // when its body is built.
        FamilyRetrofitApi api = CloudSession.family();

        FamilyOperationRequest invite = new FamilyOperationRequest();
        invite.user_token = UserSettings.getUserToken();
        invite.home_id = home;
        invite.user_id = guest.user_id;
        // The 200 is the status field of the response body, not the HTTP code.
        assertEquals(200, api.inviteMember(invite).execute().body().status);

        // From here on getUserToken returns the guest's token.
        CloudSession.use(guest);
        List<FamilyUserInvite> invites = api.getUserInvites(new UserInvitesRequest(UserSettings.getUserToken())).execute().body().result;
        assertEquals(1, invites.size());
        assertEquals(home, invites.get(0).home_id);
        // Not a member yet: the home's members are not his to see.
        assertEquals(403, api.getMembers(new FamilyMembersReq(UserSettings.getUserToken(), home)).execute().body().status);

        FamilyOperationRequest approve = new FamilyOperationRequest();
        approve.user_token = UserSettings.getUserToken();
        approve.home_id = home;
        approve.action = "approve";
        // user_id is left unset on the approval; the request carries the guest's token, the home
        // and the approve action.
        assertEquals(200, api.auditInvite(approve).execute().body().status);

        CloudSession.use(head);
        List<FamilyMemberInfo> members = api.getMembers(new FamilyMembersReq(UserSettings.getUserToken(), home)).execute().body().result;
        // Members come back head first with role family_head, then the guest with family_member.
        assertEquals(2, members.size());
        assertEquals(head.user_id, members.get(0).user_id);
        assertEquals("family_head", members.get(0).role);
        assertEquals(guest.user_id, members.get(1).user_id);
        assertEquals("family_member", members.get(1).role);

        Map<String, String> phone = new HashMap<>();
        phone.put("home_id", home + "");
        phone.put("phone_number", "13800000008");
        // A separate client from createTokenService with HTTPS on; the request map carries home_id
        // as a string built by concatenation.
        FamilyRetrofitApi tokenApi = ServiceFactory.createTokenService(FamilyRetrofitApi.class, new RequestConfig.Builder().https(true).build());
        // The expected status for the guest's number, now that he is a member, is 3.
        assertEquals(3, tokenApi.getPhoneNumberStatus(phone).execute().body().status);
    }
}
