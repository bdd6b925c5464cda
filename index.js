import React from 'react';
import { AppRegistry, DeviceEventEmitter, NativeModules, Text } from 'react-native';

const { Connect } = NativeModules;

class Forcefield extends React.Component {
  state = { status: '' };

  componentDidMount() {
    Connect.addListener();
    this.subscription = DeviceEventEmitter.addListener('statusDidChange', event =>
      this.setState({ status: event.type || event.statusDidChange }));
  }

  componentWillUnmount() {
    this.subscription.remove();
    Connect.removeListener();
  }

  render() {
    return <Text>{this.state.status}</Text>;
  }
}

AppRegistry.registerComponent('Forcefield', () => Forcefield);
